/*
 * Holds one result record for a user and lesson: attempt number, answer, grade, score, counts,
 * timing, status and related text. It is a mutable bean of strings plus an int attempt. Most
 * fields default to "", but score, correctCount and total start as numeric strings, so they read
 * as zero before being set.
 */
package com.zallalio.apps.elearning.result;

public class ResultDetail {

    /**
     * Fields are filled one at a time through setters; there is no constructor taking values, so a
     * fresh instance holds only these defaults.
     */
    private String userId = "";
    private String lessonId = "";
    private String title = "";
    /**
     * The only numeric-typed field; it starts at 0.
     */
    private int attempt = 0;
    private String answer = "";
    private String remark = "";
    /**
     * Has no initializer, so getGrade returns null until setGrade runs, unlike the other string
     * fields.
     */
    private String grade;
    /**
     * Numbers are kept as text, so a caller parsing them gets 0.0 or 0 by default, while
     * wrongCount defaults to "", which does not parse as a number.
     */
    private String score = "0.0";
    private String correctCount = "0";
    private String wrongCount = "";
    private String timeTaken = "";
    private String status = "";
    private String comment = "";
    private String rank = "";
    private String date = "";
    private String period = "";
    private String total = "0";

    public String getUserId() {
        return userId;
    }

    public void setAttempt(int attempt) {
        this.attempt = attempt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAttempt() {
        return attempt;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore() {
        return score;
    }

    public void setCorrectCount(String correctCount) {
        this.correctCount = correctCount;
    }

    public String getCorrectCount() {
        return correctCount;
    }

    public void setWrongCount(String wrongCount) {
        this.wrongCount = wrongCount;
    }

    public String getWrongCount() {
        return wrongCount;
    }

    public void setTimeTaken(String timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getTimeTaken() {
        return timeTaken;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getRank() {
        return rank;
    }

    public String getSubject() {
        return rank;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTotal() {
        return total;
    }
}
