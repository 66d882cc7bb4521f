/*
 * Holds one concentrator's configuration as an identifier plus three parameter objects for
 * communication, station address and SMS. The identifier is fixed at construction. The three
 * parameter objects can be passed in up front or attached later through the setters.
 */
package com.cyreria.operation.protocol.dlt698.courts;

import com.cyreria.operation.protocol.dlt698.appClass.CommPara;
import com.cyreria.operation.protocol.dlt698.appClass.SMSPara;
import com.cyreria.operation.protocol.dlt698.appClass.StationPara;

public class Concentrator698 {
    private String id;//区分每个集中器

     private CommPara commPara;//通讯参数

    private StationPara stationPara;//站地址参数

   private SMSPara smsPara;//短信参数

    /**
     * Leaves all three parameter objects null, so each must be set before toString is called.
     */
    public Concentrator698(String id) {
        this.id = id;
    }

    public Concentrator698(String id,CommPara commPara, StationPara stationPara, SMSPara smsPara) {
        this.id = id;
        this.commPara = commPara;
        this.stationPara = stationPara;
        this.smsPara = smsPara;
    }

    public String getId() {
        return id;
    }

    public CommPara getCommPara() {
        return commPara;
    }

    public void setCommPara(CommPara commPara) {
        this.commPara = commPara;
    }

    public StationPara getStationPara() {
        return stationPara;
    }

    public void setStationPara(StationPara stationPara) {
        this.stationPara = stationPara;
    }

    public SMSPara getSmsPara() {
        return smsPara;
    }

    public void setSmsPara(SMSPara smsPara) {
        this.smsPara = smsPara;
    }

    @Override
    public String toString() {
        // Calls toString on every parameter object, so a null one throws NullPointerException; the
        // id is left out of the text.
        return "Concentrator698{" +
                "commPara=" + commPara.toString() +
                ", stationPara=" + stationPara.toString() +
                ", smsPara=" + smsPara.toString() +
                '}';
    }


}
