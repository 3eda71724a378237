/*
 * Holds a Gson-parsed status reply with capacity, current people count, an open value, a tourmake
 * value and a reservation flag. The counts are Strings, so parse them before comparing. As text,
 * "30" sorts after "100".
 */
package com.soltavex.nlpi.module.library_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PavilionInfoFeedback implements Serializable {

    @SerializedName("total_people")
    private String total_people;
    @SerializedName("now_people")
    private String now_people;
    @SerializedName("pavilion_open")
    private String pavilion_open;
    @SerializedName("tourmake")
    private String tourmake;
    /**
     * This is a primitive boolean, so a reply without ispace_reservation reads false.
     */
    @SerializedName("ispace_reservation")
    private boolean ispace_reservation;

    /**
     * @return 最大容納人數
     */
    public String getTotalPeople() {
        return total_people;
    }

    /**
     * Setters exist only for the capacity, current count and open values, letting code replace
     * them after parsing. tourmake and ispace_reservation keep their parsed values.
     */
    public void setTotalPeople(String total_people) {
        this.total_people = total_people;
    }

    /**
     * @return 目前人數
     */
    public String getNowPeople() {
        return now_people;
    }

    public void setNowPeople(String now_people) {
        this.now_people = now_people;
    }

    /**
     * @return 是否開放
     */
    public String getPavilionOpen() {
        return pavilion_open;
    }

    public void setPavilionOpen(String pavilion_open) {
        this.pavilion_open = pavilion_open;
    }

    public String getTourmake() {
        return tourmake;
    }

    /**
     * 是否能預約
     * */
    public boolean getIspace_reservation() {
        return ispace_reservation;
    }

}
