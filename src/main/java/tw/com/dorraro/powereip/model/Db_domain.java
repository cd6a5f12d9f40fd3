/*
 * Holds one domain string, set by the constructor and read through get_domain.
 */
package tw.com.dorraro.powereip.model;

public class Db_domain {


    public String domain;
    public Db_domain(String domain){
        this.domain = domain;
    }


    public String get_domain(){
        return this.domain;
    }

}
