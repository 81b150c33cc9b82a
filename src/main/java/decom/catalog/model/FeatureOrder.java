/*
 * Serializable definition of an orderable feature with its key-value options; every field starts
 * non-null, with empty strings, an empty list or zero, and getBy finds an option by key.
 */
package decom.catalog.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class FeatureOrder implements Serializable {
    public String RecordID="";
    public String Code="";
    public String Name="";
    public String UnitName="";
    public String InputType="";
    public ArrayList<FeatureMap> FeatureMap=new ArrayList<>();
    public String DefaultKey="";
    public int IsSelectable=0;//خطی با انتخابی
    public String TextColor="";
    public String BackColor="";
    public String Formula="";
    /**
     * Linear scan that returns the first entry whose Key equals key by TextUtils.equals, so
     * duplicate keys resolve to the earliest; returns null for a null key or when nothing matches.
     */
    public FeatureMap getBy(String key){
        if (key != null){
            Iterator<FeatureMap> iterator = FeatureMap.iterator();
            while (iterator.hasNext()){
                FeatureMap map = iterator.next();
                if (TextUtils.equals(key,map.Key))
                    return map;
            }
        }
        return null;
    }
}
