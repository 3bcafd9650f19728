/*
 * Holds the metadata of one recorded session in public fields and fills the two octet-count fields
 * from a text file of "key : value" lines. resetValue puts every field back to an empty, zero or
 * "N" default. setValues adds the received and transmitted octet counts it finds onto private
 * running totals and copies those totals into Received_Octets and Transmitted_Octets; it sets no
 * other field. The totals are cleared only by resetValue, so an instance reused for another file
 * needs resetValue first or the earlier counts carry over.
 */
package com.renvevan.vnfs.reconstruction.app.ipprobe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class MetaFileAttribute {
    public String Type_of_session;
    public int Session_Duration;
    public String Received_Octets;
    public String Transmitted_Octets;
    /**
     * Running totals that setValues adds to; they are kept as numbers so several matching lines
     * can be summed before being turned into text.
     */
    private long txBytes;
    private long rxBytes;

    public String CIN;
    public String NEID;
    public String NID;
    public String cms_id;
    public String Time_Stamp;
    public String Target_IP_Address;
    public String Target_Port;
    public String Other_IP_Address;
    public String Other_Port;
    public String Other_DNS;
    public String Target_MAC;
    public String Target_Name;
    public String Protocol;
    public String Other_IP_Country;
    public String Other_IP_City;
    public String Other_IP_Area;
    public String Other_IP_LAT;
    public String Other_IP_Long;
    public String Target_IP_Country;
    public String Target_IP_City;
    public String Target_IP_Area;
    public String Target_IP_LAT;
    public String Target_IP_Long;
    public String From_USER;
    public String To_PASS;
    public String LIID;
    public String Filter_Value;
    public String Filter_Type;
    public String Case_ID;
    public String GID;
    public String UID;
    public String VLAN;
    public String Alias_Name;
    public String Target_DNS;
    public String Has_Content;
    public long consDataSize;

    public String SessionType;
    public boolean hasSubject;
    public String Subject;
    public String UserRights;



    public void resetValue() {
        this.Type_of_session = "";
        this.Session_Duration = 0;
        this.txBytes = 0;
        this.rxBytes = 0;

        this.CIN = "";
        this.NEID = "";
        this.NID = "";
        this.Time_Stamp = "";
        this.Target_IP_Address = "";
        this.Target_Port = "";
        this.Other_IP_Address = "";
        this.Other_Port = "";
        this.Other_DNS = "";
        this.Target_MAC = "";
        this.Target_Name = "";
        this.Protocol = "";
        this.Received_Octets = "";
        this.Transmitted_Octets = "";
        this.Other_IP_Country = "";
        this.Other_IP_City = "";
        this.Other_IP_Area = "";
        this.Other_IP_LAT = "";
        this.Other_IP_Long = "";
        this.Target_IP_Country = "";
        this.Target_IP_City = "";
        this.Target_IP_Area = "";
        this.Target_IP_LAT = "";
        this.Target_IP_Long = "";
        this.From_USER = "";
        this.To_PASS = "";
        this.LIID = "";
        this.Filter_Value = "";
        this.Filter_Type = "";
        this.Case_ID = "";
        this.GID = "";
        this.UID = "";
        this.Alias_Name = "";
        this.Target_DNS = "";
        // Has_Content is the one text field whose default is "N" rather than an empty string.
        this.Has_Content = "N";
        this.consDataSize = 0;
        this.VLAN = "";

        this.SessionType="";
        this.Subject="";
        this.hasSubject=false;
        this.UserRights="";

        this.cms_id = "";
    }

    /**
     * Reads the whole file before touching the string fields, so those fields change only if every
     * line parsed.
     */
    public void setValues(File fl) throws Exception
    {
        FileReader fr = new FileReader(fl);
        BufferedReader br = new BufferedReader(fr);

        String line = null;
        try {
        while ((line = br.readLine()) != null) {

            // each line is "key : value"; octet counters are summed up
            String[] lines = line.trim().split(":");
            // A line splitting into anything other than two parts is skipped, such as a value that
            // itself contains a colon, or a line ending in ":" whose empty trailing part
            // String.split drops.
            if (lines.length == 2) {
                if (lines[0] != null && lines[1] != null) {
                    lines[0] = lines[0].trim();
                    lines[1] = lines[1].trim();
                    if (lines[0].length() >= 2 && lines[1].length() >= 1) {
                        if (lines[0].equalsIgnoreCase("received octets")) {
                            // A value that is not a whole number makes Long.parseLong throw; the
                            // finally block still closes the reader and the fields stay unchanged.
                            // Example: "Received Octets : 100" and "received octets:50" give
                            // rxBytes 150.
                            this.rxBytes += Long.parseLong(lines[1]);
                        } else if (lines[0].equalsIgnoreCase("transmitted octets")) {
                            this.txBytes += Long.parseLong(lines[1]);
                        }
                    }
                }
            }
        }
        } finally {
            // The close calls in finally run on success and on a parse error alike.
            br.close();
            fr.close();
        }
        this.Received_Octets = ""+this.rxBytes;
        this.Transmitted_Octets = ""+this.txBytes;
    }

}
