/*
 * Sorts categories by name with case-sensitive String.compareTo, and treats any pair with a null
 * name as equal.
 */
package com.TalsaRa.model.product.search.category;

import java.util.Comparator;

public class ProductCategoryComparator implements Comparator<ProductCategory> {
    @Override
    public int compare(ProductCategory object1, ProductCategory object2) {
        String name1 = object1.getName();
        String name2 = object2.getName();
        return name1 != null && name2 != null ? name1.compareTo(name2) : 0;
    }
}
