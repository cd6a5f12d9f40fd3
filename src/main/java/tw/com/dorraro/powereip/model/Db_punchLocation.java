/*
 * Gson model of the reply listing punch locations, each with coordinates, an allowed range and a
 * computed distance, all carried as strings.
 */
package tw.com.dorraro.powereip.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Db_punchLocation {


    @SerializedName("msg")
    public String msg;

    @SerializedName("isSuccess")
    public Boolean isSuccess;

    @SerializedName("js")
    public String js;

   /**
    * Null, not empty, when the reply has no obj key.
    */
   @SerializedName("obj")
    public List<Obj> obj;

    /**
     * Every field defaults to an empty string except infoVerification, which defaults to "1" when
     * the key is absent; numeric values must be parsed before use.
     */
    public static class Obj{
        @SerializedName("sid")
        public String sid = "";

        @SerializedName("employ_no")
        public String employ_no = "";

        @SerializedName("mapName")
        public String   mapName   = "";

        //打卡地址
        @SerializedName("address")
        public String address ="";

        //打卡地址 緯度
        @SerializedName("Latitude")
        public String   Latitude   = "";

        //打卡地址 經度
        @SerializedName("longitude")
        public String   longitude  = "";

        //確認打卡範圍
        @SerializedName("setDistance")
        public String setDistance  = "";

        //可否打卡參數
        @SerializedName("infoVerification")
        public String  infoVerification  ="1";

        //計算的距離
        @SerializedName("getDistance")
        public String getDistance ="";
    }





}
