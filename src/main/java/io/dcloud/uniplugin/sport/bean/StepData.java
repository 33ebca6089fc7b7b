/*
 * Maps one row of the LiteOrm table "step" onto a plain bean with an auto-increment key, a date
 * string and a step string; the ORM reads and writes the fields through their annotations.
 */
package io.dcloud.uniplugin.sport.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("step")
public class StepData {

    /**
     * The database assigns this on insert, so new rows leave it at 0.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT) // 主键递增
    private int id;

    @Column("today")
    private String today;      // 今天的日期

    /**
     * Stored as text, so callers convert step counts to and from numbers themselves.
     */
    @Column("step")
    private String step;        // 步数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    @Override
    public String toString() {
        return "StepData{" +
                "id=" + id +
                ", today='" + today + '\'' +
                ", step='" + step + '\'' +
                '}';
    }
}
