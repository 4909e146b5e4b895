/*
 * Sorts brands by name with case-sensitive String.compareTo, and treats a pair as equal when
 * either name is null.
 */
package com.TalsaRa.model.product.search.brand;

import java.util.Comparator;

public class ProductBrandComparator implements Comparator<ProductBrand> {
    @Override
    public int compare(ProductBrand object1, ProductBrand object2) {
        String name1 = object1.getName();
        String name2 = object2.getName();
        return name1 != null && name2 != null ? name1.compareTo(name2) : 0;
    }
}
