/*
 * Holds one sport record as a mutable, serializable bean of 45 fields, all of reference types, so
 * any field can be null and every field starts null after the no-argument constructor. A record is
 * built in one of three ways: empty and then filled by setters, from an existing record through
 * the copy constructor, or in one call through the all-fields constructor, whose parameter order
 * is the field declaration order. toString writes every field in that same order, so the three
 * lists must change together when a field is added, renamed or reordered. No method validates or
 * derives anything; each accessor reads or writes exactly one field.
 */
package io.dcloud.uniplugin.sport.entity;

import io.dcloud.uniplugin.sport.enums.SportsUserRecordSportSourceType;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; adding,
 * removing or retyping a field changes it, and streams written before the change then fail to
 * deserialize. Every type stored in a non-transient field must itself be serializable for
 * writeObject to succeed.
 */
public class SportsUserRecord implements Serializable {

    /**
     * Boxed Integer rather than int, so an unset id stays null instead of defaulting to 0;
     * unboxing a null id in calling code throws NullPointerException.
     */
    private Integer id;
    private Integer userId;
    /**
     * BigDecimal keeps decimal values exact; compare with compareTo rather than equals, since
     * equals also compares scale and treats 2.0 and 2.00 as different.
     */
    private BigDecimal distance;
    /**
     * LocalDateTime carries no zone or offset, so these times mean whatever zone the writer used;
     * nothing here checks that endTime comes after startTime.
     */
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Integer stepNumber;
    private Integer kilocalorie;
    /**
     * avgSpeed is a String while the per-kilometer speed fields below are Integer, so readers
     * parse this one themselves and no format is enforced on it.
     */
    private String avgSpeed;
    private Integer timeCount;
    private Integer state;
    /**
     * locations, smoothLocations and markers are opaque strings; the class neither parses nor
     * limits them, so their encoding is fixed only by the code that writes and reads them.
     */
    private String locations;
    private String smoothLocations;
    private String markers;
    /**
     * type, targetType and state are plain Integer codes with no range check; their setters accept
     * any value, including null.
     */
    private Integer type;
    private Integer targetType;
    private BigDecimal targetValue;
    private BigDecimal avgStride;
    private BigDecimal fastStepFreq;
    private BigDecimal slowStepFreq;
    private BigDecimal avgStepFreq;
    /**
     * stepFreqData, speedKilometerData and altitudeData are free-form strings kept apart from the
     * numeric fields beside them; setting one never recomputes another.
     */
    private String stepFreqData;
    private Integer fastSpeedKilometer;
    private Integer slowSpeedKilometer;
    private Integer avgSpeedKilometer;
    private String speedKilometerData;
    private Integer totalAltitude;
    private Integer downAltitude;
    private String altitudeData;
    private Integer avgHeartRate;
    private Integer maxHeartRate;
    private String trackImgUrl;
    private String deviceInfo;
    private String weather;
    private Integer sameTimeFlag;
    private Integer sameTimeSportId;
    /**
     * Typed by SportsUserRecordSportSourceType rather than an Integer code, so only values of that
     * type fit here; null is still allowed.
     */
    private SportsUserRecordSportSourceType sportSourceType;
    private String summaryId;
    private String summaryData;
    private String summaryUrl;
    /**
     * createTime and updateTime are not stamped automatically; they stay null unless a constructor
     * argument or a setter supplies them.
     */
    private LocalDateTime createTime;
    private LocalDateTime updateTime;
    /**
     * The Boolean wrappers give three states, true, false and null for not set; a test such as if
     * (flag) throws NullPointerException on null, so Boolean.TRUE.equals(flag) is the form that
     * tolerates it.
     */
    private Boolean syncStatFlag;
    private Boolean syncCheckFlag;
    /**
     * deleted and deleteTime are independent fields; setting one leaves the other untouched, so
     * callers keep the two in step themselves.
     */
    private Boolean deleted;
    private LocalDateTime deleteTime;
    /**
     * Leaves all 45 fields null, for callers that build a record step by step through the setters.
     */
    public SportsUserRecord() { }

    public String getAltitudeData() {
        return altitudeData;
    }

    public Integer getAvgHeartRate() {
        return avgHeartRate;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public Integer getAvgSpeedKilometer() {
        return avgSpeedKilometer;
    }

    public BigDecimal getAvgStepFreq() {
        return avgStepFreq;
    }

    public BigDecimal getAvgStride() {
        return avgStride;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public LocalDateTime getDeleteTime() {
        return deleteTime;
    }

    /**
     * Returns the wrapper as stored, so it yields null when the deleted state was never set; for a
     * Boolean wrapper property, the get prefix rather than is is the form JavaBeans introspection
     * recognises.
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public BigDecimal getDistance() {
        return distance;
    }

    public Integer getDownAltitude() {
        return downAltitude;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public Integer getFastSpeedKilometer() {
        return fastSpeedKilometer;
    }

    public BigDecimal getFastStepFreq() {
        return fastStepFreq;
    }

    public Integer getId() {
        return id;
    }

    public Integer getKilocalorie() {
        return kilocalorie;
    }

    public String getLocations() {
        return locations;
    }

    public String getMarkers() {
        return markers;
    }

    public Integer getMaxHeartRate() {
        return maxHeartRate;
    }

    public Integer getSameTimeFlag() {
        return sameTimeFlag;
    }

    public Integer getSameTimeSportId() {
        return sameTimeSportId;
    }

    public Integer getSlowSpeedKilometer() {
        return slowSpeedKilometer;
    }

    public BigDecimal getSlowStepFreq() {
        return slowStepFreq;
    }

    public String getSmoothLocations() {
        return smoothLocations;
    }

    public String getSpeedKilometerData() {
        return speedKilometerData;
    }

    public SportsUserRecordSportSourceType getSportSourceType() {
        return sportSourceType;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public Integer getState() {
        return state;
    }

    public String getStepFreqData() {
        return stepFreqData;
    }

    /**
     * Null when no step count was set; assigning the result to an int then throws
     * NullPointerException.
     */
    public Integer getStepNumber() {
        return stepNumber;
    }

    public String getSummaryData() {
        return summaryData;
    }

    public String getSummaryId() {
        return summaryId;
    }

    public String getSummaryUrl() {
        return summaryUrl;
    }

    public Boolean getSyncCheckFlag() {
        return syncCheckFlag;
    }

    public Boolean getSyncStatFlag() {
        return syncStatFlag;
    }

    public Integer getTargetType() {
        return targetType;
    }

    public BigDecimal getTargetValue() {
        return targetValue;
    }

    public Integer getTimeCount() {
        return timeCount;
    }

    public Integer getTotalAltitude() {
        return totalAltitude;
    }

    public String getTrackImgUrl() {
        return trackImgUrl;
    }

    public Integer getType() {
        return type;
    }

    public LocalDateTime getUpdateTime() {
        return updateTime;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getWeather() {
        return weather;
    }

    public void setAltitudeData(String altitudeData) {
        this.altitudeData = altitudeData;
    }

    public void setAvgHeartRate(Integer avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setAvgSpeedKilometer(Integer avgSpeedKilometer) {
        this.avgSpeedKilometer = avgSpeedKilometer;
    }

    public void setAvgStepFreq(BigDecimal avgStepFreq) {
        this.avgStepFreq = avgStepFreq;
    }

    public void setAvgStride(BigDecimal avgStride) {
        this.avgStride = avgStride;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public void setDeleteTime(LocalDateTime deleteTime) {
        this.deleteTime = deleteTime;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDistance(BigDecimal distance) {
        this.distance = distance;
    }

    public void setDownAltitude(Integer downAltitude) {
        this.downAltitude = downAltitude;
    }

    public void setEndTime(LocalDateTime endTime) {
        this.endTime = endTime;
    }

    public void setFastSpeedKilometer(Integer fastSpeedKilometer) {
        this.fastSpeedKilometer = fastSpeedKilometer;
    }

    public void setFastStepFreq(BigDecimal fastStepFreq) {
        this.fastStepFreq = fastStepFreq;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setKilocalorie(Integer kilocalorie) {
        this.kilocalorie = kilocalorie;
    }

    public void setLocations(String locations) {
        this.locations = locations;
    }

    public void setMarkers(String markers) {
        this.markers = markers;
    }

    public void setMaxHeartRate(Integer maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setSameTimeFlag(Integer sameTimeFlag) {
        this.sameTimeFlag = sameTimeFlag;
    }

    public void setSameTimeSportId(Integer sameTimeSportId) {
        this.sameTimeSportId = sameTimeSportId;
    }

    public void setSlowSpeedKilometer(Integer slowSpeedKilometer) {
        this.slowSpeedKilometer = slowSpeedKilometer;
    }

    public void setSlowStepFreq(BigDecimal slowStepFreq) {
        this.slowStepFreq = slowStepFreq;
    }

    public void setSmoothLocations(String smoothLocations) {
        this.smoothLocations = smoothLocations;
    }

    public void setSpeedKilometerData(String speedKilometerData) {
        this.speedKilometerData = speedKilometerData;
    }

    /**
     * Accepts null; there is no default source type.
     */
    public void setSportSourceType(SportsUserRecordSportSourceType sportSourceType) {
        this.sportSourceType = sportSourceType;
    }

    public void setStartTime(LocalDateTime startTime) {
        this.startTime = startTime;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setStepFreqData(String stepFreqData) {
        this.stepFreqData = stepFreqData;
    }

    public void setStepNumber(Integer stepNumber) {
        this.stepNumber = stepNumber;
    }

    public void setSummaryData(String summaryData) {
        this.summaryData = summaryData;
    }

    public void setSummaryId(String summaryId) {
        this.summaryId = summaryId;
    }

    public void setSummaryUrl(String summaryUrl) {
        this.summaryUrl = summaryUrl;
    }

    public void setSyncCheckFlag(Boolean syncCheckFlag) {
        this.syncCheckFlag = syncCheckFlag;
    }

    public void setSyncStatFlag(Boolean syncStatFlag) {
        this.syncStatFlag = syncStatFlag;
    }

    public void setTargetType(Integer targetType) {
        this.targetType = targetType;
    }

    public void setTargetValue(BigDecimal targetValue) {
        this.targetValue = targetValue;
    }

    public void setTimeCount(Integer timeCount) {
        this.timeCount = timeCount;
    }

    public void setTotalAltitude(Integer totalAltitude) {
        this.totalAltitude = totalAltitude;
    }

    public void setTrackImgUrl(String trackImgUrl) {
        this.trackImgUrl = trackImgUrl;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdateTime(LocalDateTime updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    /**
     * Only toString is overridden, so equals and hashCode stay identity-based: a copy made with
     * the copy constructor is not equal to its source, and records holding the same data do not
     * collapse into one entry in a set.
     */
    @Override
    public String toString() {
        // One builder receives all 45 appends instead of a new String being built for each
        // concatenation.
        java.lang.StringBuilder sb = new java.lang.StringBuilder();
        // append(Object) writes a null field as the text null, so every field keeps its slot; for
        // example, a record with only id 7 set begins "SportsUserRecord (7, null, null". Strings
        // are not quoted, so a value that contains ", " cannot be told apart from the separators,
        // which makes this output fit for logs but not for parsing.
        sb.append("SportsUserRecord").append(" (")
          .append(id).append(", ")
          .append(userId).append(", ")
          .append(distance).append(", ")
          .append(startTime).append(", ")
          .append(endTime).append(", ")
          .append(stepNumber).append(", ")
          .append(kilocalorie).append(", ")
          .append(avgSpeed).append(", ")
          .append(timeCount).append(", ")
          .append(state).append(", ")
          .append(locations).append(", ")
          .append(smoothLocations).append(", ")
          .append(markers).append(", ")
          .append(type).append(", ")
          .append(targetType).append(", ")
          .append(targetValue).append(", ")
          .append(avgStride).append(", ")
          .append(fastStepFreq).append(", ")
          .append(slowStepFreq).append(", ")
          .append(avgStepFreq).append(", ")
          .append(stepFreqData).append(", ")
          .append(fastSpeedKilometer).append(", ")
          .append(slowSpeedKilometer).append(", ")
          .append(avgSpeedKilometer).append(", ")
          .append(speedKilometerData).append(", ")
          .append(totalAltitude).append(", ")
          .append(downAltitude).append(", ")
          .append(altitudeData).append(", ")
          .append(avgHeartRate).append(", ")
          .append(maxHeartRate).append(", ")
          .append(trackImgUrl).append(", ")
          .append(deviceInfo).append(", ")
          .append(weather).append(", ")
          .append(sameTimeFlag).append(", ")
          .append(sameTimeSportId).append(", ")
          .append(sportSourceType).append(", ")
          .append(summaryId).append(", ")
          .append(summaryData).append(", ")
          .append(summaryUrl).append(", ")
          .append(createTime).append(", ")
          .append(updateTime).append(", ")
          .append(syncStatFlag).append(", ")
          .append(syncCheckFlag).append(", ")
          .append(deleted).append(", ")
          .append(deleteTime).append(")");

        return sb.toString();
    }
    /**
     * Shallow copy: each field reference is assigned directly. Later setter calls on either record
     * still leave the other unchanged, because setters replace references, and String, Integer,
     * Boolean, BigDecimal and LocalDateTime are immutable. Passing null throws
     * NullPointerException at the first field read.
     */
    public SportsUserRecord(SportsUserRecord value) {
        this.id = value.id;
        this.userId = value.userId;
        this.distance = value.distance;
        this.startTime = value.startTime;
        this.endTime = value.endTime;
        this.stepNumber = value.stepNumber;
        this.kilocalorie = value.kilocalorie;
        this.avgSpeed = value.avgSpeed;
        this.timeCount = value.timeCount;
        this.state = value.state;
        this.locations = value.locations;
        this.smoothLocations = value.smoothLocations;
        this.markers = value.markers;
        this.type = value.type;
        this.targetType = value.targetType;
        this.targetValue = value.targetValue;
        this.avgStride = value.avgStride;
        this.fastStepFreq = value.fastStepFreq;
        this.slowStepFreq = value.slowStepFreq;
        this.avgStepFreq = value.avgStepFreq;
        this.stepFreqData = value.stepFreqData;
        this.fastSpeedKilometer = value.fastSpeedKilometer;
        this.slowSpeedKilometer = value.slowSpeedKilometer;
        this.avgSpeedKilometer = value.avgSpeedKilometer;
        this.speedKilometerData = value.speedKilometerData;
        this.totalAltitude = value.totalAltitude;
        this.downAltitude = value.downAltitude;
        this.altitudeData = value.altitudeData;
        this.avgHeartRate = value.avgHeartRate;
        this.maxHeartRate = value.maxHeartRate;
        this.trackImgUrl = value.trackImgUrl;
        this.deviceInfo = value.deviceInfo;
        this.weather = value.weather;
        this.sameTimeFlag = value.sameTimeFlag;
        this.sameTimeSportId = value.sameTimeSportId;
        this.sportSourceType = value.sportSourceType;
        this.summaryId = value.summaryId;
        this.summaryData = value.summaryData;
        this.summaryUrl = value.summaryUrl;
        this.createTime = value.createTime;
        this.updateTime = value.updateTime;
        this.syncStatFlag = value.syncStatFlag;
        this.syncCheckFlag = value.syncCheckFlag;
        this.deleted = value.deleted;
        this.deleteTime = value.deleteTime;
    }

    /**
     * Parameters follow the field declaration order exactly, and many neighbours share a type,
     * such as id and userId, or fastSpeedKilometer, slowSpeedKilometer and avgSpeedKilometer, so
     * the compiler cannot catch two swapped arguments of the same type; check call sites by
     * position against the field list.
     */
    public SportsUserRecord(
        Integer id,
        Integer userId,
        BigDecimal distance,
        LocalDateTime startTime,
        LocalDateTime endTime,
        Integer stepNumber,
        Integer kilocalorie,
        String avgSpeed,
        Integer timeCount,
        Integer state,
        String locations,
        String smoothLocations,
        String markers,
        Integer type,
        Integer targetType,
        BigDecimal targetValue,
        BigDecimal avgStride,
        BigDecimal fastStepFreq,
        BigDecimal slowStepFreq,
        BigDecimal avgStepFreq,
        String stepFreqData,
        Integer fastSpeedKilometer,
        Integer slowSpeedKilometer,
        Integer avgSpeedKilometer,
        String speedKilometerData,
        Integer totalAltitude,
        Integer downAltitude,
        String altitudeData,
        Integer avgHeartRate,
        Integer maxHeartRate,
        String trackImgUrl,
        String deviceInfo,
        String weather,
        Integer sameTimeFlag,
        Integer sameTimeSportId,
        SportsUserRecordSportSourceType sportSourceType,
        String summaryId,
        String summaryData,
        String summaryUrl,
        LocalDateTime createTime,
        LocalDateTime updateTime,
        Boolean syncStatFlag,
        Boolean syncCheckFlag,
        Boolean deleted,
        LocalDateTime deleteTime
    ) {
        // Each argument is stored as given, null included; no defaults or checks are applied.
        this.id = id;
        this.userId = userId;
        this.distance = distance;
        this.startTime = startTime;
        this.endTime = endTime;
        this.stepNumber = stepNumber;
        this.kilocalorie = kilocalorie;
        this.avgSpeed = avgSpeed;
        this.timeCount = timeCount;
        this.state = state;
        this.locations = locations;
        this.smoothLocations = smoothLocations;
        this.markers = markers;
        this.type = type;
        this.targetType = targetType;
        this.targetValue = targetValue;
        this.avgStride = avgStride;
        this.fastStepFreq = fastStepFreq;
        this.slowStepFreq = slowStepFreq;
        this.avgStepFreq = avgStepFreq;
        this.stepFreqData = stepFreqData;
        this.fastSpeedKilometer = fastSpeedKilometer;
        this.slowSpeedKilometer = slowSpeedKilometer;
        this.avgSpeedKilometer = avgSpeedKilometer;
        this.speedKilometerData = speedKilometerData;
        this.totalAltitude = totalAltitude;
        this.downAltitude = downAltitude;
        this.altitudeData = altitudeData;
        this.avgHeartRate = avgHeartRate;
        this.maxHeartRate = maxHeartRate;
        this.trackImgUrl = trackImgUrl;
        this.deviceInfo = deviceInfo;
        this.weather = weather;
        this.sameTimeFlag = sameTimeFlag;
        this.sameTimeSportId = sameTimeSportId;
        this.sportSourceType = sportSourceType;
        this.summaryId = summaryId;
        this.summaryData = summaryData;
        this.summaryUrl = summaryUrl;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.syncStatFlag = syncStatFlag;
        this.syncCheckFlag = syncCheckFlag;
        this.deleted = deleted;
        // deleteTime is the last parameter and the last field, which keeps this order aligned with
        // toString and the copy constructor.
        this.deleteTime = deleteTime;
    }
}
