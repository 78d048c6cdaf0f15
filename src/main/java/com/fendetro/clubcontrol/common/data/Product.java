package com.fendetro.clubcontrol.common.data;

/**
 * A product on sale, with its price in whole money units.
 */
public class Product {
    private String name;
    private int price;
    private int id;

    /**
     * Price and id are both int, so swapping them still compiles; the order is name, price, id.
     */
    public Product(String name, int price, int id) {
        this.name = name;
        this.price = price;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }
}
