/*
 * Gson-mapped bonus rule that holds a buy threshold and up to two product/bonus pairs, plus a p_id
 * that the copy constructor or setter assigns. Instances compare by buy, so sorting a list of them
 * orders it by ascending threshold.
 */
package ir.rallevan.salesman.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ashantion  implements Comparable {
    @Expose
    @SerializedName("buy")
    private float buy;
    @Expose
    @SerializedName("product01")
    private int product01;
    @Expose
    @SerializedName("bonus01")
    private float bonus01;
    @Expose
    @SerializedName("product02")
    private int product02;
    @Expose
    @SerializedName("bonus02")
    private float bonus02;
    private int p_id;

    /**
     * Copies all five JSON-mapped values from item and tags the copy with the given p_id. item
     * must not be null.
     */
    public Ashantion(int p_id,Ashantion item) {
        setP_id(p_id);
        setBuy(item.getBuy());
        setProduct01(item.getProduct01());
        setBonus01(item.getBonus01());
        setProduct02(item.getProduct02());
        setBonus02(item.getBonus02());
    }
    /**
     * Gson can use this no-argument constructor, leaving every number at 0 until the fields are
     * filled.
     */
    public Ashantion() {
    }
    public int getP_id() {
        return p_id;
    }

    public void setP_id(int p_id) {
        this.p_id = p_id;
    }

    public float getBuy() {
        return buy;
    }

    public void setBuy(float buy) {
        this.buy = buy;
    }

    public int getProduct01() {
        return product01;
    }

    public void setProduct01(int product01) {
        this.product01 = product01;
    }

    public float getBonus01() {
        return bonus01;
    }

    public void setBonus01(float bonus01) {
        this.bonus01 = bonus01;
    }

    public int getProduct02() {
        return product02;
    }

    public void setProduct02(int product02) {
        this.product02 = product02;
    }

    public float getBonus02() {
        return bonus02;
    }

    public void setBonus02(float bonus02) {
        this.bonus02 = bonus02;
    }

    /**
     * Implements the raw Comparable, so o is cast to Ashantion and any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        // Ascending by buy; fractional buys such as 2.5 and 2.9 keep their order.
        return Float.compare(buy, ((Ashantion)o).getBuy());
    }
}
