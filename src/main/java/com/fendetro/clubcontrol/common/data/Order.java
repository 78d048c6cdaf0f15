/*
 * Holds one order: its items, ID, time, counter, client, the waitress and cashier names and IDs,
 * and five status flags. These flags are set separately on the waitress's and the cashier's side.
 * The bill is not stored; calculateBill derives it from the current item list on each call, so it
 * follows any change to that list. The one-argument constructor leaves every other field at its
 * default: null strings, false flags, and -1 for both IDs.
 */
package com.fendetro.clubcontrol.common.data;

import java.util.ArrayList;

public class Order {
    /**
     * Both markers are -1, and they are the starting waitress and cashier IDs until a real ID is
     * passed or set.
     */
    public static int UNKNOWN_CASHIER_ID=-1;
    public static int UNKNOWN_WAITRESS_ID=-1;
    private String time;
    /**
     * The empty default is replaced by the list either constructor receives, stored by reference.
     * A null argument would therefore make calculateBill throw on size().
     */
    private ArrayList<ItemInOrder> orderedProductArrayList = new ArrayList<>();
    private String orderID;
    private String waitressName;
    private String counter;
    private String cashierName;
    private String clientName;
    private boolean isWaitressMarkedPickednServed=false;
    private boolean isWaitressMarkedPaid=false;
    private boolean isCashierMarkedPiad=false;
    private boolean isCashierMarkedServed=false;
    private boolean isCashierMarkedready=false;
    private int cashierId =UNKNOWN_CASHIER_ID;
    private int waitressId=UNKNOWN_WAITRESS_ID;


    /**
     * The parameter order differs from the field order: isCashierMarkedServed comes before
     * isCashierMarkedPiad, and counter, waitressId and cashierId follow the flags. Callers must
     * pass values in this order, since booleans and strings in the wrong place still compile.
     */
    public Order(String time, ArrayList<ItemInOrder> orderedProductArrayList, String orderID, String waitressName,
                 boolean isWaitressMarkedPickednServed, boolean isWaitressMarkedPaid,
                 boolean isCashierMarkedServed, boolean isCashierMarkedPiad, boolean isCashierMarkedready, String counter,
                 int waitressId, int cashierId, String cashierName, String clientName) {
        this.time = time;
        this.orderedProductArrayList = orderedProductArrayList;
        this.orderID = orderID;
        this.waitressName = waitressName;
        this.isWaitressMarkedPickednServed = isWaitressMarkedPickednServed;
        this.isWaitressMarkedPaid = isWaitressMarkedPaid;
        this.isCashierMarkedPiad = isCashierMarkedPiad;
        this.isCashierMarkedServed = isCashierMarkedServed;
        this.isCashierMarkedready = isCashierMarkedready;
        this.cashierId = cashierId;
        this.counter = counter;
        this.waitressId = waitressId;
        this.cashierName= cashierName;
        this.clientName = clientName;
    }

    public Order(ArrayList<ItemInOrder> orderedProductArrayList) {
        this.orderedProductArrayList = orderedProductArrayList;
    }

    public String getClientName() { return clientName; }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public int getWaitressId() {
        return waitressId;
    }

    public void setWaitressId(int waitressId) {
        this.waitressId = waitressId;
    }

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public int getCashierId() {
        return cashierId;
    }

    public void setCashierId(int cashierId) {
        this.cashierId = cashierId;
    }

    public boolean isCashierMarkedready() {
        return isCashierMarkedready;
    }

    public void setCashierMarkedready(boolean cashierMarkedready) {
        isCashierMarkedready = cashierMarkedready;
    }

    public boolean isCashierMarkedPiad() {
        return isCashierMarkedPiad;
    }

    public void setCashierMarkedPiad(boolean cashierMarkedPiad) {
        isCashierMarkedPiad = cashierMarkedPiad;
    }

    public boolean isCashierMarkedServed() {
        return isCashierMarkedServed;
    }

    public void setCashierMarkedServed(boolean cashierMarkedServed) {
        isCashierMarkedServed = cashierMarkedServed;
    }

    public boolean isWaitressMarkedPaid() {
        return isWaitressMarkedPaid;
    }

    public void setWaitressMarkedPaid(boolean waitressMarkedPaid) {
        isWaitressMarkedPaid = waitressMarkedPaid;
    }

    public boolean isWaitressMarkedPickednServed() {
        return isWaitressMarkedPickednServed;
    }

    public void setWaitressMarkedPickednServed(boolean waitressMarkedPickednServed) {
        isWaitressMarkedPickednServed = waitressMarkedPickednServed;
    }

    public String getWaitressName() {
        return waitressName;
    }

    public void setWaitressName(String waitressName) {
        this.waitressName = waitressName;
    }

    /**
     * Returns the live list, so edits made through it change what calculateBill returns.
     */
    public ArrayList<ItemInOrder> getOrderedProductArrayList() {
        return orderedProductArrayList;
    }

    public void setOrderedProductArrayList(ArrayList<ItemInOrder> orderedProductArrayList) {
        this.orderedProductArrayList = orderedProductArrayList;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    /**
     * Each item adds price times quantity, in int arithmetic. For example, items at price 100 with
     * quantity 2 and price 50 with quantity 1 give 250. An empty list gives 0.
     */
    public int calculateBill(){
        int total=0;
        for (int i=0;i<orderedProductArrayList.size();i++){
            total+=(orderedProductArrayList.get(i).getProduct().getPrice()*orderedProductArrayList.get(i).getQuantity());
        }
        return total;
    }
}
