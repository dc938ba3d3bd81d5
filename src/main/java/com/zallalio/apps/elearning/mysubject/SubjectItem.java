/*
 * Serializable holder for one subject row as 23 strings, all null until set. Each field has a
 * generic getter and setter. Most fields also have a second setter named after the server or table
 * field, which writes the same field: setCountryId and setCode both change code. color has no
 * getter.
 */
package com.zallalio.apps.elearning.mysubject;

import java.io.Serializable;

/**
 * One course-and-quiz row of SUBJECT_LIST. The generic names follow the table's columns in order
 * (name = title, code = countryID, title = countryName ... extra = BOOK_LOCAL_PATH); the
 * server-named setters below store into the same fields.
 */
public class SubjectItem implements Serializable {

    /**
     * Fixed version id, so serialized items stay readable while the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name; // title
    private String code; // countryID
    private String title; // countryName
    private String description; // packagesection
    private String teacher; // sectionID
    private String school; // sectionName
    private String grade; // classID
    private String category; // className
    private String imageUrl; // subject
    private String level; // courseId
    private String status; // courseName
    private String startDate; // quizID
    private String endDate; // quizName
    private String progress; // state
    private String score; // timecreated
    private String rank; // timestart
    private String lastUpdated; // timefinish
    private String remark; // userID
    private String rating; // attempt
    private String iconUrl; // url
    private String sortOrder; // IsDownloaded
    private String extra; // BOOK_LOCAL_PATH
    private String color; // referlink, not stored in the table

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * name, progress, sortOrder and extra have only their generic setters. color is written here
     * and by setReferLink.
     */
    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The server-named setters from here on only write into the generic fields. Each value is read
     * back through the generic getter, for example getCode for the country id.
     */
    public void setCountryId(String value) {
        this.code = value;
    }

    public void setCountryName(String value) {
        this.title = value;
    }

    public void setPackageName(String value) {
        this.description = value;
    }

    public void setSectionId(String value) {
        this.teacher = value;
    }

    public void setSectionName(String value) {
        this.school = value;
    }

    public void setClassId(String value) {
        this.grade = value;
    }

    public void setClassName(String value) {
        this.category = value;
    }

    /**
     * The subject goes into imageUrl, so getImageUrl returns the subject, not an image address.
     */
    public void setSubject(String value) {
        this.imageUrl = value;
    }

    public void setCourseId(String value) {
        this.level = value;
    }

    public void setCourseName(String value) {
        this.status = value;
    }

    /**
     * The quiz id and quiz name go into startDate and endDate, so those getters return quiz data,
     * not dates.
     */
    public void setQuizId(String value) {
        this.startDate = value;
    }

    public void setQuizName(String value) {
        this.endDate = value;
    }

    /**
     * The creation time goes into score, and the subscription start and end into rank and
     * lastUpdated.
     */
    public void setTimeCreated(String value) {
        this.score = value;
    }

    public void setSubscriptionStart(String value) {
        this.rank = value;
    }

    public void setSubscriptionEnd(String value) {
        this.lastUpdated = value;
    }

    public void setUserId(String value) {
        this.remark = value;
    }

    /**
     * The attempt value goes into rating, and the user id into remark.
     */
    public void setAttempt(String value) {
        this.rating = value;
    }

    public void setUrl(String value) {
        this.iconUrl = value;
    }

    /**
     * The refer link goes into color, which has no getter, so it cannot be read back from this
     * class.
     */
    public void setReferLink(String value) {
        this.color = value;
    }
}
