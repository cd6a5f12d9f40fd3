/*
 * Plain holder for one punch record kept offline; no Gson names, and every field starts null.
 */
package tw.com.dorraro.powereip.model;

public class Db_offlinePunch {

    public String emp;
    public String date;
    public String Lati;
    public String longi;
    public String type;
    public String offReason;
    public String leaveDate;
}
