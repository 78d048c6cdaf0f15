package com.fendetro.clubcontrol.common.data;

/**
 * A product in an order, with its quantity and whether it is served cold or warm.
 */
public class ItemInOrder {
    private Product product;
    private int quantity;
    private boolean isCold;

    /**
     * Nothing is checked here. decreasetQuantity keeps the quantity at 1 or more only if it starts
     * there.
     */
    public ItemInOrder(Product product, int quantity, boolean isCold) {
        this.product = product;
        this.quantity = quantity;
        this.isCold = isCold;
    }

    public Product getProduct() {
        return product;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isCold() {
        return isCold;
    }

    public void setCold(boolean cold) {
        isCold = cold;
    }

    /**
     * No upper bound is kept.
     */
    public void increamentQuantity() {
        quantity++;
    }

    /**
     * The quantity stays at 1 or more; taking an item out of the order is the remove button's job.
     */
    public void decreasetQuantity() {
        if (quantity > 1) {
            quantity--;
        }
    }
}
