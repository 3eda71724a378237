/*
 * Wraps the resourceSelectionMode string from the policyContents object nested in
 * ResourceCategory; the field is null if that key is absent.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PolicyContents implements Serializable {
    @SerializedName("resourceSelectionMode")
    private String resourceSelectionMode;

    public String getResourceSelectionMode() {
        return resourceSelectionMode;
    }
}
