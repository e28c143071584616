/*
 * Models one alert as Gson parses it from JSON keys such as header_text and effect_periods, and
 * writes it to and reads it from Android Parcels as a Parcelable. Most fields are strings kept
 * exactly as received, including the created and last-modified timestamps, which nothing here
 * parses. The constructor and writeToParcel form a matched pair. One writes thirteen strings, a
 * boxed id, a typed list of EffectPeriod and a nested AffectedServices, and the other reads them
 * back in the same order. A field added to one must be added at the same position in the other.
 */
package com.fenralor.data.alertsall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Alert implements Parcelable {

    /**
     * Boxed Long, so a missing alert_id stays null under Gson. It is parcelled with writeValue,
     * which keeps that null, rather than with a primitive write, which could not.
     */
    @SerializedName("alert_id")
    @Expose
    private Long alertId;

    @SerializedName("effect_name")
    @Expose
    private String effectName;
    @SerializedName("effect")
    @Expose
    private String effect;
    @SerializedName("cause")
    @Expose
    private String cause;
    @SerializedName("header_text")
    @Expose
    private String headerText;
    @SerializedName("short_header_text")
    @Expose
    private String shortHeaderText;
    @SerializedName("description_text")
    @Expose
    private String descriptionText;
    @SerializedName("severity")
    @Expose
    private String severity;
    @SerializedName("created_dt")
    @Expose
    private String createdDt;
    @SerializedName("last_modified_dt")
    @Expose
    private String lastModifiedDt;
    @SerializedName("service_effect_text")
    @Expose
    private String serviceEffectText;
    @SerializedName("timeframe_text")
    @Expose
    private String timeframeText;
    @SerializedName("alert_lifecycle")
    @Expose
    private String alertLifecycle;
    /**
     * Null when the key is absent.
     */
    @SerializedName("effect_periods")
    @Expose
    private List<EffectPeriod> effectPeriods = null;
    /**
     * Gson builds this nested object from the affected_services object. It crosses a Parcel
     * through its own CREATOR, so its contents survive only as far as AffectedServices writes
     * them.
     */
    @SerializedName("affected_services")
    @Expose
    private AffectedServices affectedServices;
    @SerializedName("cause_name")
    @Expose
    private String causeName;

    /**
     * Reads thirteen strings, effectName through causeName, then alertId, effectPeriods and
     * affectedServices, in exactly the order writeToParcel writes them.
     */
    protected Alert(Parcel in) {
        effectName = in.readString();
        effect = in.readString();
        cause = in.readString();
        headerText = in.readString();
        shortHeaderText = in.readString();
        descriptionText = in.readString();
        severity = in.readString();
        createdDt = in.readString();
        lastModifiedDt = in.readString();
        serviceEffectText = in.readString();
        timeframeText = in.readString();
        alertLifecycle = in.readString();
        causeName = in.readString();
        // readValue returns Object, so the cast restores the Long; a null written by writeValue
        // comes back as null and the cast still passes.
        alertId = (Long) in.readValue(Long.class.getClassLoader());
        // Uses EffectPeriod.CREATOR directly, which matches writeTypedList because neither side
        // stores a class name. A null list written there reads back as null, not as an empty list.
        effectPeriods = in.createTypedArrayList(EffectPeriod.CREATOR);
        // readParcelable needs a class loader that can find AffectedServices, because
        // writeParcelable stored the class name ahead of the object's fields.
        affectedServices = in.readParcelable(AffectedServices.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name when unparcelling an Alert; newArray supplies
     * typed arrays of the requested size.
     */
    public static final Creator<Alert> CREATOR = new Creator<Alert>() {
        @Override
        public Alert createFromParcel(Parcel in) {
            return new Alert(in);
        }

        @Override
        public Alert[] newArray(int size) {
            return new Alert[size];
        }
    };

    public Long getAlertId() {
        return alertId;
    }

    public void setAlertId(Long alertId) {
        this.alertId = alertId;
    }

    public String getEffectName() {
        return effectName;
    }

    public void setEffectName(String effectName) {
        this.effectName = effectName;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public String getShortHeaderText() {
        return shortHeaderText;
    }

    public void setShortHeaderText(String shortHeaderText) {
        this.shortHeaderText = shortHeaderText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getCreatedDt() {
        return createdDt;
    }

    public void setCreatedDt(String createdDt) {
        this.createdDt = createdDt;
    }

    public String getLastModifiedDt() {
        return lastModifiedDt;
    }

    public void setLastModifiedDt(String lastModifiedDt) {
        this.lastModifiedDt = lastModifiedDt;
    }

    public String getServiceEffectText() {
        return serviceEffectText;
    }

    public void setServiceEffectText(String serviceEffectText) {
        this.serviceEffectText = serviceEffectText;
    }

    public String getTimeframeText() {
        return timeframeText;
    }

    public void setTimeframeText(String timeframeText) {
        this.timeframeText = timeframeText;
    }

    public String getAlertLifecycle() {
        return alertLifecycle;
    }

    public void setAlertLifecycle(String alertLifecycle) {
        this.alertLifecycle = alertLifecycle;
    }

    public List<EffectPeriod> getEffectPeriods() {
        return effectPeriods;
    }

    public void setEffectPeriods(List<EffectPeriod> effectPeriods) {
        this.effectPeriods = effectPeriods;
    }

    public AffectedServices getAffectedServices() {
        return affectedServices;
    }

    public void setAffectedServices(AffectedServices affectedServices) {
        this.affectedServices = affectedServices;
    }

    public String getCauseName() {
        return causeName;
    }

    public void setCauseName(String causeName) {
        this.causeName = causeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(effectName);
        dest.writeString(effect);
        dest.writeString(cause);
        dest.writeString(headerText);
        dest.writeString(shortHeaderText);
        dest.writeString(descriptionText);
        dest.writeString(severity);
        dest.writeString(createdDt);
        dest.writeString(lastModifiedDt);
        dest.writeString(serviceEffectText);
        dest.writeString(timeframeText);
        dest.writeString(alertLifecycle);
        dest.writeString(causeName);
        // The id is written after all the strings, not in field-declaration order, and the
        // constructor reads it at this same position.
        dest.writeValue(alertId);
        dest.writeTypedList(effectPeriods);
        // flags are passed through so the nested AffectedServices is written under the same
        // parcelling context as its parent.
        dest.writeParcelable(affectedServices, flags);
    }
}
