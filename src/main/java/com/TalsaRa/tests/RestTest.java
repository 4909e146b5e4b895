/*
 * JUnit 3 test case holding one empty method, GetAllCountries.
 */
package com.TalsaRa.tests;

import junit.framework.TestCase;

public class RestTest extends TestCase {

	public void GetAllCountries()
	{
	}
}
