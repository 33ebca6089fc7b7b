/*
 * Lists workout data sources, each carrying a literal identical to its constant name. getName
 * returns the same fixed type name for every constant.
 */
package io.dcloud.uniplugin.sport.enums;

public enum SportsUserRecordSportSourceType {
    APP("APP"),
    GARMIN("GARMIN"),
    COROS("COROS"),
    EZON("EZON"),
    TIZONG("TIZONG"),
    HUAWEI("HUAWEI"),
    APPLE("APPLE"),
    XIAOMI("XIAOMI");

    private final String literal;

    private SportsUserRecordSportSourceType(String literal){
        this.literal = literal;
    }

    public String getLiteral(){
        return literal;
    }

    public String getName() {
        return "sports_user_record_sport_source_type";
    }
}
