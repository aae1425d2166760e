/*
 * Serializable record with a key set at construction, a label behind getters and setters, and
 * public remark and detail fields.
 */
package com.tb.webservice.struct.yl;

import java.io.Serializable;

public class BaseDTO  implements Serializable {

    public String remark;

    public String detail;


    private String label;

    /**
     * There is no no-argument constructor, so each instance is created with a key.
     */
    public BaseDTO(String key) {
        this.key = key;
    }

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
