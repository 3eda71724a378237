/*
 * Describes one booking participant as parsed from JSON. All five keys are bound, but only
 * participantAccount and participantName have getters.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingParticipants implements Serializable {
    @SerializedName("participantId")
    private String participantId;

    @SerializedName("participantName")
    private String participantName;

    @SerializedName("pid")
    private String pid;

    @SerializedName("participantAccount")
    private String participantAccount;

    @SerializedName("participantType")
    private String participantType;

    public String getParticipantAccount() {
        return participantAccount;
    }

    public String getParticipantName() {
        return participantName;
    }


}
