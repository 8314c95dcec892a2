package model;

/**
 * One membership plan as the order screen lists it.
 */
public class PlanItem {
    public String name;
    public String price;
    public int id;

    public PlanItem(String name, String price, int id) {
        this.name = name;
        this.price = price;
        this.id = id;
    }
}
