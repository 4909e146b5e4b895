/*
 * Jackson binds products, brands and categories from the capitalised JSON keys. Every collection
 * starts empty, so a response that lacks a key leaves an empty list or set. Categories sit in a
 * HashSet, so entries equal by ProductCategory's equality merge into one and their order is not
 * kept.
 */
package com.TalsaRa.model.product.search;

import com.TalsaRa.model.product.Product;
import com.TalsaRa.model.product.search.brand.ProductBrand;
import com.TalsaRa.model.product.search.category.ProductCategory;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The products a search found, with the brands and categories they can be filtered by.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductSearchResult {

	@JsonProperty("Products")
	private List<Product> products = new ArrayList<Product>();

	@JsonProperty("Brands")
	private List<ProductBrand> brands = new ArrayList<ProductBrand>();

	@JsonProperty("Categories")
	private Set<ProductCategory> categories = new HashSet<ProductCategory>();

	public ProductSearchResult() {}

	public void addProductToResult(Product product) {
		products.add(product);
	}

	/**
	 * False for null as well as for an empty list, so callers need no separate null check before
	 * getProducts.
	 */
	public boolean hasProducts() {
		return products != null && !products.isEmpty();
	}

	public List<Product> getProducts() {
		return products;
	}

	public Collection<ProductBrand> getBrands() {
		return brands;
	}

	public Collection<ProductCategory> getCategories() {
		return categories;
	}

	public void setCategories(Set<ProductCategory> categories) {
		this.categories = categories;
	}
}
