package model;

/**
 * One membership benefit: its icon and name.
 */
public class BenefitItem {
    public int iconRes;
    public String name;

    public BenefitItem(int iconRes, String name) {
        this.iconRes = iconRes;
        this.name = name;
    }
}
