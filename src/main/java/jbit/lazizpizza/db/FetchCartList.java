/*
 * Plain holder for one cart row with whole-number amounts. Nothing here ties total to price and
 * qty, so whoever fills a row must set all three.
 */
package jbit.lazizpizza.db;

/**
 * One row of the cart table: product id, name, unit price, quantity and line total.
 */
public class FetchCartList {
    /**
     * All default to 0 until set; for example, price 250 and qty 2 need setTotal(500) before a
     * total of 500 is shown.
     */
    private int id, price, qty, total;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
