/*
 * Gson model of a reply carrying date, time, week and weekStr as strings inside one obj.
 */
package tw.com.dorraro.powereip.model;

import com.google.gson.annotations.SerializedName;

//取得時間參數
public class Db_systemTime {

    @SerializedName("msg")
    public String msg;

    @SerializedName("isSuccess")
    public Boolean isSuccess;

    @SerializedName("js")
    public String js;

   @SerializedName("obj")
    public Obj obj;

    /**
     * No field has a default, so each stays null when its key is absent.
     */
    public static class Obj{
        @SerializedName("date")
        public String date;
        @SerializedName("time")
        public String time;
        @SerializedName("week")
        public String week;
        @SerializedName("weekStr")
        public String weekStr;
    }



}
