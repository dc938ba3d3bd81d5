/*
 * Keeps an e-learning app's local data in one SQLite database through Android's SQLiteOpenHelper.
 * It holds a subject and quiz catalog (SUBJECT_LIST), per-question quiz answers
 * (TABLE_QUIZ_ARRAY), quiz results, subscription-end markers and downloaded-course markers.
 * Writers turn SubjectItem, QuestionData, ResultDetail and IdRange objects into rows column by
 * column, and readers rebuild those objects by reading columns back by position. The insert
 * mappings, the read mappings and the CREATE statements must therefore stay in step. Most methods
 * fetch the database with getWritableDatabase and call close on it before returning.
 */
package com.zallalio.apps.elearning.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zallalio.apps.elearning.model.IdRange;
import com.zallalio.apps.elearning.mysubject.SubjectItem;
import com.zallalio.apps.elearning.questionpaper.QuestionData;

import java.util.ArrayList;

/**
 * The database file name and version are fixed in the constructor, and onCreate builds all five
 * tables on first open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * The trailing space inside each table-name string matters because some SQL is built by plain
	 * concatenation. For example, getAllResults appends "ORDER BY" directly after resultTable and
	 * relies on this space to separate the two. The static final CREATE strings below copy these
	 * names when the class initialises.
	 */
	private static String resultTable = "TABLE_RESULT ";
	private static String subscriptionEndTable = "TABLE_SUBSCRIP_END_NOTIFY ";
	private static String downloadedTable = "TABLE_IS_DOWNLOADED ";
	/**
	 * Column order is significant: readers use SELECT * and read by index, so QuizID is index 0,
	 * TERM_ID 1, ATTEMPT_ID 3 and courseId 17. countryName is NOT NULL, so a row with a null value
	 * there is rejected; SQLiteDatabase.insert returns -1 for that row instead of throwing.
	 */
	private static final String createResultTableSql = "CREATE  TABLE IF NOT EXISTS "
			+ resultTable
			+ "("
			+ "QuizID VARCHAR,"
			+ "TERM_ID VARCHAR,"
			+ "STATUS VARCHAR,"
			+ "ATTEMPT_ID INTEGER,"
			+ "TotalTime VARCHAR,"
			+ "TimeTaken VARCHAR,"
			+ "ATTEMPT_COUNT VARCHAR,"
			+ "Marks VARCHAR,"
			+ "GRADE VARCHAR,"
			+ "DateTime VARCHAR,"
			+ "countryName VARCHAR NOT NULL ,"
			+ "sectionName VARCHAR,"
			+ "className VARCHAR,"
			+ "subject VARCHAR,"
			+ "courseName VARCHAR,"
			+ "quizName VARCHAR,"
			+ "TotalMarks VARCHAR,"
			+ "courseId VARCHAR);";
	/**
	 * Each row pairs a course id with a finish time. insertSubscriptionEnd writes these rows and
	 * isSubscriptionEnded matches both values exactly.
	 */
	private static final String createSubscriptionEndTableSql = "create table if not exists "
			+ subscriptionEndTable + "(" + "courseId VARCHAR,"
			+ "timefinish VARCHAR);";
	/**
	 * Holds only course ids, with no key. Repeated inserts of one id add repeated rows, and
	 * isDownloaded needs just one match.
	 */
	private static final String createDownloadedTableSql = "create table if not exists "
			+ downloadedTable + "(" + "courseId VARCHAR) ; ";
	/**
	 * Set by insertResults before its insert loop and written into every row of that batch. It
	 * keeps the last value between calls, but each call recomputes it before using it.
	 */
	private int attemptCount;

	/**
	 * Returns result rows matching all four values exactly, with six columns projected.
	 * String.valueOf turns a null argument into the text "null", so a null only matches a row that
	 * literally stores that text.
	 */
	public Cursor queryResultByCourse(String country, String className,
			String subject, String courseName) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(
				resultTable,
				new String[] { "className", "subject", "courseName",
						"quizName", "GRADE", "Marks" },
				"countryName= ? " + "and  className = ? "
						+ "and  subject = ? " + "and  courseName = ?",
				new String[] { String.valueOf(country),
						String.valueOf(className), String.valueOf(subject),
						String.valueOf(courseName) },
				null, null, null, null);

		// Positioning on the first row only when rows exist lets callers read column values at
		// once. An empty cursor stays before its first row.
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		db.close();
		return c;

	}

	/**
	 * Same lookup as queryResultByCourse, narrowed further by quizName.
	 */
	public Cursor queryResultByQuiz(String country, String className,
			String subject, String courseName, String quizName) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(resultTable, new String[] { "className", "subject",
				"courseName", "quizName", "GRADE", "Marks" }, "countryName= ? "
				+ "and  className = ? "
				+ "and  subject = ? " + "and  courseName = ? "
				+ "and  quizName = ?",
				new String[] { String.valueOf(country),
						String.valueOf(className), String.valueOf(subject),
						String.valueOf(courseName), String.valueOf(quizName) },
				null, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		db.close();
		return c;

	}

	/**
	 * Adds ATTEMPT_COUNT to both the filter and the projection. The column is VARCHAR and
	 * insertResults stores String.valueOf of an int, so the comparison is textual: "2" matches a
	 * stored "2", but "02" does not.
	 */
	public Cursor queryResultByAttempt(String country, String className,
			String subject, String courseName, String quizName, String attempt) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(resultTable, new String[] { "className", "subject",
				"courseName", "quizName", "GRADE", "Marks", "ATTEMPT_COUNT" },
				"countryName= ? " + "and  className = ? "
						+ "and  subject = ? "
						+ "and  courseName = ? "
						+ "and  quizName = ? "
						+ "and  ATTEMPT_COUNT = ?",
				new String[] { String.valueOf(country),
						String.valueOf(className), String.valueOf(subject),
						String.valueOf(courseName), String.valueOf(quizName),
						String.valueOf(attempt) }, null,
				null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		db.close();
		return c;

	}

	/**
	 * Opens or creates the database file "ELEARNING_DATABASE" with the default cursor factory.
	 * onUpgrade runs only when the version passed here rises above the one stored on the device.
	 */
	public DatabaseHelper(Context context) {
		super(context, "ELEARNING_DATABASE", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SUBJECT_LIST is the only table created without IF NOT EXISTS, so running this again
		// while it exists throws. onUpgrade drops it first for that reason. Its 22 columns are
		// read back by index 0 to 21.
		db
				.execSQL("create table SUBJECT_LIST("
						+ "title VARCHAR,"
						+ "countryID VARCHAR NOT NULL,"
						+ "countryName VARCHAR NOT NULL ,"
						+ "packagesection VARCHAR,"
						+ "sectionID VARCHAR,"
						+ "sectionName VARCHAR,"
						+ "classID VARCHAR,"
						+ "className VARCHAR,"
						+ "subject VARCHAR,"
						+ "courseId VARCHAR,"
						+ "courseName VARCHAR,"
						+ "quizID VARCHAR," + "quizName VARCHAR,"
						+ "state VARCHAR," + "timecreated VARCHAR,"
						+ "timestart VARCHAR," + "timefinish VARCHAR,"
						+ "userID VARCHAR," + "attempt VARCHAR,"
						+ "url VARCHAR," + "IsDownloaded VARCHAR,"
						+ "BOOK_LOCAL_PATH VARCHAR);");

		// Has 28 columns, all VARCHAR, read back positionally at index 0 to 27 by the QuestionData
		// readers. The two index columns are stored as text and parsed back to int.
		db.execSQL("create table if not exists TABLE_QUIZ_ARRAY(" + "QuestionID VARCHAR,"
				+ "QuestionTitle VARCHAR," + "AnswerArray VARCHAR,"
				+ "defaultgrade VARCHAR," + "penalty VARCHAR,"
				+ "matchdfollSet VARCHAR," + "CorrectAns VARCHAR,"
				+ "CorrectAnsIndex VARCHAR," + "SelectedAns VARCHAR,"
				+ "SelectedAnsIndex VARCHAR," + "ReviewMarked VARCHAR ,"
				+ "Type VARCHAR," + "QuestionInstanceID VARCHAR,"
				+ "Name VARCHAR," + "QUESTION_NO VARCHAR," + "TERM_ID VARCHAR,"
				+ "ATTEMPT_ID VARCHAR," + "TotalTime VARCHAR,"
				+ "TimeTaken VARCHAR," + "ATTEMPT_COUNT VARCHAR,"
				+ "QuizID VARCHAR," + "Marks VARCHAR," + "GRADE VARCHAR,"
				+ "DateTime VARCHAR," + "SentToServer VARCHAR,"
				+ "question_categoryid VARCHAR," + "answerid VARCHAR,"
				+ "generalfeedback VARCHAR);");

		db.execSQL(createResultTableSql);
		db.execSQL(createSubscriptionEndTableSql);
		db.execSQL(createDownloadedTableSql);
	}

	/**
	 * The old and new version numbers are not consulted. Every upgrade runs the same two steps:
	 * SUBJECT_LIST is built again, and the other tables, created only if missing, keep their rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must come first because onCreate's CREATE TABLE for SUBJECT_LIST would fail on
		// an existing table.
		db.execSQL("DROP TABLE IF EXISTS SUBJECT_LIST");
		onCreate(db);
	}

	/**
	 * Returns every SUBJECT_LIST row as a SubjectItem, or an empty list when the table is empty.
	 * SELECT * yields table column order, and each index goes to the setter that pairs with the
	 * getter insertSubjects used for that column. For example, column 9 (courseId) is filled from
	 * getLevel and read into setLevel.
	 */
	public ArrayList<SubjectItem> getAllSubjects() {

		ArrayList<SubjectItem> subjectList = new ArrayList<SubjectItem>();

		String selectQuery = "SELECT  * FROM SUBJECT_LIST";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				SubjectItem si = new SubjectItem();
				si.setName(cursor.getString(0));
				si.setCode(cursor.getString(1));
				si.setTitle(cursor.getString(2));
				si.setDescription(cursor.getString(3));
				si.setTeacher(cursor.getString(4));
				si.setSchool(cursor.getString(5));
				si.setGrade(cursor.getString(6));
				si.setCategory(cursor.getString(7));
				si.setImageUrl(cursor.getString(8));
				si.setLevel(cursor.getString(9));
				si.setStatus(cursor.getString(10));
				si.setStartDate(cursor.getString(11));
				si.setEndDate(cursor.getString(12));
				si.setProgress(cursor.getString(13));
				si.setScore(cursor.getString(14));
				si.setRank(cursor.getString(15));
				si.setLastUpdated(cursor.getString(16));
				si.setRemark(cursor.getString(17));
				si.setRating(cursor.getString(18));
				si.setIconUrl(cursor.getString(19));
				// Column 20 is IsDownloaded. A null there becomes "0", matching insertSubjects,
				// which writes "0" for a null sort order, so items built here never carry a null
				// in that field.
				if (cursor.getString(20) == null) {
					si.setSortOrder("0");
				} else {
					si.setSortOrder(cursor.getString(20));
				}
				si.setExtra(cursor.getString(21));
				subjectList.add(si);
			} while (cursor.moveToNext());
		}

		db.close();
		cursor.close();

		return subjectList;
	}

	// Adding a subscription end entry
	public void insertSubscriptionEnd(IdRange range) {
		// Stores the range id as courseId and the range end as timefinish. There is no duplicate
		// check, so the same range twice gives two rows.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("courseId", range.getRangeId());
		values.put("timefinish", range.getRangeEnd());

		// Inserting Row
		db.insert(subscriptionEndTable, null, values);

		db.close(); // Closing database connection
	}

	// Adding a downloaded course
	public void insertDownloaded(String id) {
		// Adds one marker row per call, even for an id already present.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("courseId", id);

		// Inserting Row
		db.insert(downloadedTable, null, values);

		db.close(); // Closing database connection
	}

	// Updating the attempt of a quiz
	public void updateAttempt(String attempt, String courseId, String quizID) {
		// Changes the attempt column on every SUBJECT_LIST row with this course and quiz. When no
		// row matches, nothing is changed and no row is inserted.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("attempt", attempt);

		db.update("SUBJECT_LIST", cv, "courseId = ? AND quizID = ?",
				new String[] { String.valueOf(courseId), String.valueOf(quizID) });
		db.close(); // Closing database connection
	}

	/**
	 * Selects quiz rows whose SentToServer equals 1. Because the column has TEXT affinity, the
	 * literal 1 is compared as the text "1", so rows that markAllUnsent has set to 0 are excluded.
	 * The column-to-setter mapping mirrors insertQuizQuestions.
	 */
	public ArrayList<QuestionData> getUnsentQuizzes() {
		ArrayList<QuestionData> questions = new ArrayList<QuestionData>();

		String selectQuery = "SELECT  * FROM TABLE_QUIZ_ARRAY WHERE SentToServer = 1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				QuestionData question = new QuestionData();
				question.setImageUrl(cursor.getString(0));
				question.setCorrectAnswer(cursor.getString(1));
				question.setExplanation(cursor.getString(2));
				question.setScore(cursor.getString(3));
				question.setType(cursor.getString(4));
				question.setSelectedOption(cursor.getString(5));
				question.setUserAnswer(cursor.getString(6));
				// Columns 7 and 9 (CorrectAnsIndex and SelectedAnsIndex) are parsed with
				// Integer.valueOf. A null or non-numeric value there throws NumberFormatException
				// and ends the whole read.
				question.setPosition(Integer.valueOf(cursor.getString(7))
						.intValue());
				question.setStatus(cursor.getString(8));
				question.setAttemptCount(Integer.valueOf(cursor.getString(9))
						.intValue());
				question.setMarked(cursor.getString(10));
				question.setHint(cursor.getString(11));
				question.setSubject(cursor.getString(12));
				question.setTopic(cursor.getString(13));
				question.setChapter(cursor.getString(14));
				question.setDifficulty(cursor.getString(15));
				question.setLevel(cursor.getString(16));
				question.setDuration(cursor.getString(17));
				question.setWeight(cursor.getString(18));
				question.setTag(cursor.getString(19));
				question.setQuestionText(cursor.getString(20));
				question.setPercentage(cursor.getString(21));
				question.setRank(cursor.getString(22));
				question.setRemarks(cursor.getString(23));
				question.setReviewState(cursor.getString(24));
				question.setQuestionId(cursor.getString(25));
				question.setAnswerText(cursor.getString(26));
				question.setNote(cursor.getString(27));

				questions.add(question);
			} while (cursor.moveToNext());
		}

		db.close();
		cursor.close();

		return questions;
	}

	/**
	 * Same row mapping as getUnsentQuizzes, also requiring a TERM_ID and QuizID match.
	 * insertQuizQuestions fills those two columns from getDifficulty and getQuestionText.
	 */
	public ArrayList<QuestionData> getUnsentQuizzesByTermAndQuiz(
			String term, String quizID) {
		ArrayList<QuestionData> questions = new ArrayList<QuestionData>();

		String selectQuery = "SELECT  * FROM TABLE_QUIZ_ARRAY WHERE TERM_ID = ?"
				+ " AND QuizID = ? AND SentToServer = 1";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(term), String.valueOf(quizID) });

		if (cursor.moveToFirst()) {
			do {
				QuestionData question = new QuestionData();
				question.setImageUrl(cursor.getString(0));
				question.setCorrectAnswer(cursor.getString(1));
				question.setExplanation(cursor.getString(2));
				question.setScore(cursor.getString(3));
				question.setType(cursor.getString(4));
				question.setSelectedOption(cursor.getString(5));
				question.setUserAnswer(cursor.getString(6));
				question.setPosition(Integer.valueOf(cursor.getString(7))
						.intValue());
				question.setStatus(cursor.getString(8));
				question.setAttemptCount(Integer.valueOf(cursor.getString(9))
						.intValue());
				question.setMarked(cursor.getString(10));
				question.setHint(cursor.getString(11));
				question.setSubject(cursor.getString(12));
				question.setTopic(cursor.getString(13));
				question.setChapter(cursor.getString(14));
				question.setDifficulty(cursor.getString(15));
				question.setLevel(cursor.getString(16));
				question.setDuration(cursor.getString(17));
				question.setWeight(cursor.getString(18));
				question.setTag(cursor.getString(19));
				question.setQuestionText(cursor.getString(20));
				question.setPercentage(cursor.getString(21));
				question.setRank(cursor.getString(22));
				question.setRemarks(cursor.getString(23));
				question.setReviewState(cursor.getString(24));
				question.setQuestionId(cursor.getString(25));
				question.setAnswerText(cursor.getString(26));
				question.setNote(cursor.getString(27));

				questions.add(question);
			} while (cursor.moveToNext());
		}

		db.close();
		cursor.close();

		return questions;
	}

	/**
	 * Builds a ResultDetail for each result row of one quiz and term. Column 3 (ATTEMPT_ID) is
	 * read with getInt because it is the table's only INTEGER column. Columns 1 and 17 both go to
	 * setLessonId, so the later courseId value is the one kept; insertResults writes both from
	 * getLessonId.
	 */
	public ArrayList<com.zallalio.apps.elearning.result.ResultDetail> getResultsByQuizAndTerm(
			String quizID, String term) {
		ArrayList<com.zallalio.apps.elearning.result.ResultDetail> results = new ArrayList<com.zallalio.apps.elearning.result.ResultDetail>();

		String selectQuery = "SELECT  * FROM " + resultTable
				+ " WHERE QuizID = ? AND TERM_ID = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(quizID), String.valueOf(term) });

		if (cursor.moveToFirst()) {
			do {
				com.zallalio.apps.elearning.result.ResultDetail result = new com.zallalio.apps.elearning.result.ResultDetail();

				result.setUserId(cursor.getString(0));
				result.setLessonId(cursor.getString(1));
				result.setTitle(cursor.getString(2));
				result.setAttempt(cursor.getInt(3));
				result.setAnswer(cursor.getString(4));
				result.setRemark(cursor.getString(5));
				result.setGrade(cursor.getString(6));
				result.setScore(cursor.getString(7));
				result.setCorrectCount(cursor.getString(8));
				result.setWrongCount(cursor.getString(9));
				result.setTimeTaken(cursor.getString(10));
				result.setStatus(cursor.getString(11));
				result.setComment(cursor.getString(12));
				result.setRank(cursor.getString(13));
				result.setDate(cursor.getString(14));
				result.setPeriod(cursor.getString(15));
				result.setTotal(cursor.getString(16));
				result.setLessonId(cursor.getString(17));

				results.add(result);
			} while (cursor.moveToNext());
		}

		db.close();

		return results;
	}

	// Adding subjects
	public void insertSubjects(ArrayList<SubjectItem> subjectList) {
		// Plain insert of every item with no duplicate check; upsertSubjects is the variant that
		// replaces an existing row. getLevel fills courseId and getStartDate fills quizID, which
		// are the keys that upsertSubjects, updateAttempt and getSubjectByCourseAndQuiz match on.
		SQLiteDatabase db = this.getWritableDatabase();
		int size = subjectList.size();
		for (int i = 0; i < size; i++) {
			ContentValues values = new ContentValues();

			values.put("title", subjectList.get(i).getName());
			values.put("countryID", subjectList.get(i).getCode());
			values.put("countryName", subjectList.get(i).getTitle());
			values.put("packagesection", subjectList.get(i).getDescription());
			values.put("sectionID", subjectList.get(i).getTeacher());
			values.put("sectionName", subjectList.get(i).getSchool());
			values.put("classID", subjectList.get(i).getGrade());
			values.put("className", subjectList.get(i).getCategory());
			values.put("subject", subjectList.get(i).getImageUrl());
			values.put("courseId", subjectList.get(i).getLevel());
			values.put("courseName", subjectList.get(i).getStatus());
			values.put("quizID", subjectList.get(i).getStartDate());
			values.put("quizName", subjectList.get(i).getEndDate());
			values.put("state", subjectList.get(i).getProgress());
			values.put("timecreated", subjectList.get(i).getScore());
			values.put("timestart", subjectList.get(i).getRank());
			values.put("timefinish", subjectList.get(i).getLastUpdated());
			values.put("userID", subjectList.get(i).getRemark());
			values.put("attempt", subjectList.get(i).getRating());
			values.put("url", subjectList.get(i).getIconUrl());
			// A null sort order is stored as "0" so the IsDownloaded column always holds a value
			// for rows written here.
			if (subjectList.get(i).getSortOrder() == null) {
				values.put("IsDownloaded", "0");
			} else {
				values.put("IsDownloaded", subjectList.get(i).getSortOrder());
			}
			values.put("BOOK_LOCAL_PATH", subjectList.get(i).getExtra());

			// Inserting Row
			db.insert("SUBJECT_LIST", null, values);
		}

		db.close(); // Closing database connection
	}

	/**
	 * For each item, first tries to update rows keyed on courseId and quizID, and inserts only
	 * when the update touched zero rows. Example: an item with level "12" and start date "5"
	 * overwrites the row with courseId '12' and quizID '5' if one exists, and otherwise adds a new
	 * row. IsDownloaded and BOOK_LOCAL_PATH are not set, so an update keeps what markDownloaded
	 * stored, and a new row has them null.
	 */
	public void upsertSubjects(ArrayList<SubjectItem> subjectList) {
		SQLiteDatabase db = this.getWritableDatabase();
		int count = subjectList.size();
		for (int i = 0; i < count; i++) {
			ContentValues values = new ContentValues();

			values.put("title", subjectList.get(i).getName());
			values.put("countryID", subjectList.get(i).getCode());
			values.put("countryName", subjectList.get(i).getTitle());
			values.put("packagesection", subjectList.get(i).getDescription());
			values.put("sectionID", subjectList.get(i).getTeacher());
			values.put("sectionName", subjectList.get(i).getSchool());
			values.put("classID", subjectList.get(i).getGrade());
			values.put("className", subjectList.get(i).getCategory());
			values.put("subject", subjectList.get(i).getImageUrl());
			values.put("courseName", subjectList.get(i).getStatus());
			values.put("quizName", subjectList.get(i).getEndDate());
			values.put("state", subjectList.get(i).getProgress());
			values.put("timecreated", subjectList.get(i).getScore());
			values.put("timestart", subjectList.get(i).getRank());
			values.put("timefinish", subjectList.get(i).getLastUpdated());
			values.put("userID", subjectList.get(i).getRemark());
			values.put("attempt", subjectList.get(i).getRating());
			values.put("url", subjectList.get(i).getIconUrl());

			if (db.update("SUBJECT_LIST", values, "courseId = ? AND quizID = ?",
					new String[] { String.valueOf(subjectList.get(i).getLevel()),
							String.valueOf(subjectList.get(i).getStartDate()) }) == 0) {
				// The two key columns are added only on the insert path. On the update path they
				// appear only in the WHERE clause and keep their values.
				values.put("courseId", subjectList.get(i).getLevel());
				values.put("quizID", subjectList.get(i).getStartDate());
				db.insert("SUBJECT_LIST", null, values);
			}

		}

		db.close(); // Closing database connection
	}

	/**
	 * Returns every result row, highest ATTEMPT_ID first, using the same column-to-setter mapping
	 * as getResultsByQuizAndTerm.
	 */
	public ArrayList<com.zallalio.apps.elearning.result.ResultDetail> getAllResults() {
		ArrayList<com.zallalio.apps.elearning.result.ResultDetail> results = new ArrayList<com.zallalio.apps.elearning.result.ResultDetail>();

		String selectQuery = "SELECT  * FROM " + resultTable + "ORDER BY ATTEMPT_ID  DESC";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				com.zallalio.apps.elearning.result.ResultDetail result = new com.zallalio.apps.elearning.result.ResultDetail();

				result.setUserId(cursor.getString(0));
				result.setLessonId(cursor.getString(1));
				result.setTitle(cursor.getString(2));
				result.setAttempt(cursor.getInt(3));
				result.setAnswer(cursor.getString(4));
				result.setRemark(cursor.getString(5));
				result.setGrade(cursor.getString(6));
				result.setScore(cursor.getString(7));
				result.setCorrectCount(cursor.getString(8));
				result.setWrongCount(cursor.getString(9));
				result.setTimeTaken(cursor.getString(10));
				result.setStatus(cursor.getString(11));
				result.setComment(cursor.getString(12));
				result.setRank(cursor.getString(13));
				result.setDate(cursor.getString(14));
				result.setPeriod(cursor.getString(15));
				result.setTotal(cursor.getString(16));
				result.setLessonId(cursor.getString(17));

				results.add(result);
			} while (cursor.moveToNext());
		}

		db.close();

		return results;
	}

	/**
	 * The argument is appended verbatim after WHERE, so the caller supplies a complete SQL
	 * condition with its own quoting, such as courseId = '12'. An empty string leaves a bare
	 * WHERE, and rawQuery then throws a syntax error.
	 */
	public ArrayList<SubjectItem> getSubjectsWhere(String where) {
		ArrayList<SubjectItem> subjectList = new ArrayList<SubjectItem>();

		String selectQuery = "SELECT  * FROM SUBJECT_LIST WHERE " + where;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				SubjectItem si = new SubjectItem();
				si.setName(cursor.getString(0));
				si.setCode(cursor.getString(1));
				si.setTitle(cursor.getString(2));
				si.setDescription(cursor.getString(3));
				si.setTeacher(cursor.getString(4));
				si.setSchool(cursor.getString(5));
				si.setGrade(cursor.getString(6));
				si.setCategory(cursor.getString(7));
				si.setImageUrl(cursor.getString(8));
				si.setLevel(cursor.getString(9));
				si.setStatus(cursor.getString(10));
				si.setStartDate(cursor.getString(11));
				si.setEndDate(cursor.getString(12));
				si.setProgress(cursor.getString(13));
				si.setScore(cursor.getString(14));
				si.setRank(cursor.getString(15));
				si.setLastUpdated(cursor.getString(16));
				si.setRemark(cursor.getString(17));
				si.setRating(cursor.getString(18));
				si.setIconUrl(cursor.getString(19));
				// As in getAllSubjects, a null IsDownloaded value is reported as "0".
				if (cursor.getString(20) == null) {
					si.setSortOrder("0");
				} else {
					si.setSortOrder(cursor.getString(20));
				}
				si.setExtra(cursor.getString(21));
				subjectList.add(si);
			} while (cursor.moveToNext());
		}

		db.close();

		return subjectList;
	}

	/**
	 * Returns true when at least one row matches both the course id and the end date as text. A
	 * different end date for the same course gives false.
	 */
	public boolean isSubscriptionEnded(String id, String endDate) {

		boolean subscriptionEnded = false;
		String existQuery = "SELECT * FROM " + subscriptionEndTable
				+ " WHERE courseId = ? AND " + "timefinish = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(existQuery,
				new String[] { String.valueOf(id), String.valueOf(endDate) });

		if (cursor.getCount() > 0) {
			subscriptionEnded = true;
			cursor.close();
			db.close();
		} else {
			cursor.close();
			db.close();
		}

		return subscriptionEnded;
	}

	// Marking a course as downloaded
	public void markDownloaded(String filename, String id) {
		// Sets IsDownloaded to "1" and records the path on every SUBJECT_LIST row of the course,
		// whatever the quiz. It does not touch TABLE_IS_DOWNLOADED, which isDownloaded reads.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("IsDownloaded", "1");
		values.put("BOOK_LOCAL_PATH", filename);

		// Updating rows
		db.update("SUBJECT_LIST", values, "courseId = ?",
				new String[] { String.valueOf(id) });

		db.close(); // Closing database connection
	}

	/**
	 * Returns each distinct countryName in the result table, positioned on the first one when any
	 * exist.
	 */
	public Cursor getCountryNames() {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.query(true, resultTable,
				new String[] { "countryName" }, null, null, null, null,
				null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		db.close();
		return cursor;

	}

	/**
	 * DISTINCT applies to the (courseName, courseId) pair, so one course name stored with two ids
	 * yields two rows.
	 */
	public Cursor getCourseNames(String className, String countryName,
			String subject) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(true, resultTable, new String[] { "courseName",
				"courseId" }, "countryName= ? "
				+ "and  className = ? " + "and  subject = ?",
				new String[] { String.valueOf(countryName),
						String.valueOf(className), String.valueOf(subject) },
				null, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		db.close();
		return c;
	}

	/**
	 * Returns whole SUBJECT_LIST rows in table column order for one course and quiz key,
	 * positioned on the first match.
	 */
	public Cursor getSubjectByCourseAndQuiz(String courseId, String quizID) {

		String existQuery = "SELECT  * FROM SUBJECT_LIST WHERE courseId = ?"
				+ " AND " + "quizID = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery(existQuery,
				new String[] { String.valueOf(courseId), String.valueOf(quizID) });

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		db.close();
		return c;
	}

	/**
	 * Inserts one row per question in list order. Each getter feeds the column whose index the
	 * readers pass to the matching setter; for example, QuestionID comes from getImageUrl and is
	 * read back into setImageUrl.
	 */
	public void insertQuizQuestions(ArrayList<QuestionData> questions) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < questions.size(); i++) {
			ContentValues values = new ContentValues();

			values.put("QuestionID", questions.get(i).getImageUrl());
			values.put("QuestionTitle", questions.get(i).getCorrectAnswer());
			values.put("AnswerArray", questions.get(i).getExplanation());
			values.put("defaultgrade", questions.get(i).getScore());
			values.put("penalty", questions.get(i).getType());
			values.put("matchdfollSet", questions.get(i).getSelectedOption());
			values.put("CorrectAns", questions.get(i).getUserAnswer());
			// These two values land in VARCHAR columns and are stored as text; the readers convert
			// them back with Integer.valueOf.
			values.put("CorrectAnsIndex", questions.get(i).getPosition());
			values.put("SelectedAns", questions.get(i).getStatus());
			values.put("SelectedAnsIndex", questions.get(i).getAttemptCount());
			values.put("ReviewMarked", questions.get(i).getMarked());
			values.put("Type", questions.get(i).getHint());
			values.put("QuestionInstanceID", questions.get(i).getSubject());
			values.put("Name", questions.get(i).getTopic());
			values.put("QUESTION_NO", questions.get(i).getChapter());
			values.put("TERM_ID", questions.get(i).getDifficulty());
			values.put("ATTEMPT_ID", questions.get(i).getLevel());
			values.put("TotalTime", questions.get(i).getDuration());
			values.put("TimeTaken", questions.get(i).getWeight());
			values.put("ATTEMPT_COUNT", questions.get(i).getTag());
			values.put("QuizID", questions.get(i).getQuestionText());
			values.put("Marks", questions.get(i).getPercentage());
			values.put("GRADE", questions.get(i).getRank());
			values.put("DateTime", questions.get(i).getRemarks());
			// This value decides whether getUnsentQuizzes picks the row later, because those
			// queries need SentToServer to equal 1.
			values.put("SentToServer", questions.get(i).getReviewState());
			values.put("question_categoryid", questions.get(i).getQuestionId());
			values.put("answerid", questions.get(i).getAnswerText());
			values.put("generalfeedback", questions.get(i).getNote());

			db.insert("TABLE_QUIZ_ARRAY", null, values);
		}

		db.close(); // Closing database connection
	}

	/**
	 * The list must not be empty, because the attempt lookup reads element 0; an empty list throws
	 * IndexOutOfBoundsException. The lookup key is the first element's QuizID (getUserId) and
	 * TERM_ID (getLessonId).
	 */
	public void insertResults(ArrayList<com.zallalio.apps.elearning.result.ResultDetail> results) {
		SQLiteDatabase db = this.getWritableDatabase();

		// The attempt count continues from the last stored attempt of this quiz and term
		String selectQuery = "SELECT * FROM " + resultTable
				+ " WHERE QuizID = ? AND TERM_ID = ?";
		Cursor cur = db.rawQuery(selectQuery, new String[] {
				String.valueOf(results.get(0).getUserId()),
				String.valueOf(results.get(0).getLessonId()) });

		if (cur.getCount() > 0) {

			if (cur != null && cur.getCount() > 0) {
				// Without ORDER BY, the last row is simply the last one the query returns. Its
				// ATTEMPT_COUNT must be numeric text, or parseInt throws.
				cur.moveToLast();
				int attemptCountColumn = cur.getColumnIndex("ATTEMPT_COUNT");

				String count = cur.getString(attemptCountColumn);

				// Example: if the last matching row holds "2", attemptCount becomes 3 and every
				// row of this batch is stored with "3". With no earlier rows, the count starts at
				// 1.
				attemptCount = Integer.parseInt(count) + 1;

			}
		} else {
			attemptCount = 1;
		}
		cur.close();

		// Every element gets the same attempt count, even though each row takes its own QuizID and
		// TERM_ID, because the count was derived only from the first element's key.
		for (int i = 0; i < results.size(); i++) {
			ContentValues values = new ContentValues();

			values.put("QuizID", results.get(i).getUserId());
			values.put("TERM_ID", results.get(i).getLessonId());
			values.put("STATUS", results.get(i).getTitle());
			values.put("ATTEMPT_ID", results.get(i).getAttempt());
			values.put("TotalTime", results.get(i).getAnswer());
			values.put("TimeTaken", results.get(i).getRemark());
			values.put("ATTEMPT_COUNT", String.valueOf(attemptCount));
			values.put("Marks", results.get(i).getScore());
			values.put("GRADE", results.get(i).getCorrectCount());
			values.put("DateTime", results.get(i).getWrongCount());
			// countryName is NOT NULL, so a null from getTimeTaken makes this row's insert fail
			// while the other rows still go in. courseId below is filled from getLessonId, the
			// same source as TERM_ID.
			values.put("countryName", results.get(i).getTimeTaken());
			values.put("sectionName", results.get(i).getStatus());
			values.put("className", results.get(i).getComment());
			values.put("subject", results.get(i).getRank());
			values.put("courseName", results.get(i).getDate());
			values.put("quizName", results.get(i).getPeriod());
			values.put("TotalMarks", results.get(i).getTotal());
			values.put("courseId", results.get(i).getLessonId());

			db.insert(resultTable, null, values);
		}

		db.close(); // Closing database connection
	}

	/**
	 * colName is used as given as the single projected column of a DISTINCT query. Unlike the
	 * other cursor methods, this one calls moveToFirst on any non-null cursor; on an empty cursor
	 * that returns false and leaves it before the first row.
	 */
	public Cursor getDistinctColumn(String colName) {
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor c = db.query(true, resultTable, new String[] { colName }, null,
				null, null, null,
				null, null);

		if (c != null) {
			c.moveToFirst();
		}
		db.close();
		return c;

	}

	/**
	 * Deletes every result row whose TERM_ID equals the bound value; a term with no rows deletes
	 * nothing.
	 */
	public void deleteResultsByTerm(String termId) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("DELETE FROM " + resultTable + " WHERE TERM_ID = ?",
				new Object[] { String.valueOf(termId) });
		db.close();
	}

	/**
	 * Reads TABLE_IS_DOWNLOADED, which insertDownloaded fills, not the IsDownloaded column of
	 * SUBJECT_LIST. An SQLiteException is printed and swallowed, so a failed query reports false.
	 */
	public boolean isDownloaded(String courseId) {
		boolean downloaded = false;
		Cursor cs = null;

		try {
			String existQuery = "SELECT * FROM " + downloadedTable
					+ " WHERE courseId = ?";
			SQLiteDatabase db = this.getWritableDatabase();
			cs = db.rawQuery(existQuery,
					new String[] { String.valueOf(courseId) });

			if (cs.moveToFirst()) {

				downloaded = true;
				cs.close();
			}

			else {
				if (cs != null) {
					cs.close();
				}
			}

		} catch (SQLiteException e) {
			if (cs != null) {
				cs.close();
			}
			e.printStackTrace();
		}
		return downloaded;
	}

	/**
	 * Sets SentToServer to 0 on every quiz row. It returns 1 when at least one row changed and 0
	 * when the table is empty.
	 */
	public int markAllUnsent() {
		int isMarked = 0;
		String update = "UPDATE TABLE_QUIZ_ARRAY SET SentToServer = 0";
		SQLiteDatabase db = this.getWritableDatabase();

		SQLiteStatement statement = db.compileStatement(update);

		// executeUpdateDelete applies the UPDATE and returns the number of rows it changed.
		if (statement.executeUpdateDelete() > 0) {
			isMarked = 1;
			db.close();
		} else {
			db.close();
		}
		statement.close();
		return isMarked;
	}

	/**
	 * Returns the distinct subject values recorded in results for one country and class,
	 * positioned on the first when any exist.
	 */
	public Cursor getSubjectsByClass(String className, String countryName) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(true, resultTable, new String[] { "subject" },
				"countryName= ? " + "and  className = ?",
				new String[] { String.valueOf(countryName),
						String.valueOf(className) }, null, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		db.close();
		return c;

	}

	/**
	 * Returns quiz rows whose ATTEMPT_ID equals the given text; insertQuizQuestions fills that
	 * column from getLevel. The parsing of columns 7 and 9 carries the same NumberFormatException
	 * risk as in getUnsentQuizzes.
	 */
	public ArrayList<QuestionData> getQuizzesByAttempt(String attemptID) {
		ArrayList<QuestionData> questions = new ArrayList<QuestionData>();

		String selectQuery = "SELECT  * FROM TABLE_QUIZ_ARRAY WHERE ATTEMPT_ID = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(attemptID) });

		if (cursor.moveToFirst()) {
			do {
				QuestionData question = new QuestionData();
				question.setImageUrl(cursor.getString(0));
				question.setCorrectAnswer(cursor.getString(1));
				question.setExplanation(cursor.getString(2));
				question.setScore(cursor.getString(3));
				question.setType(cursor.getString(4));
				question.setSelectedOption(cursor.getString(5));
				question.setUserAnswer(cursor.getString(6));
				question.setPosition(Integer.valueOf(cursor.getString(7))
						.intValue());
				question.setStatus(cursor.getString(8));
				question.setAttemptCount(Integer.valueOf(cursor.getString(9))
						.intValue());
				question.setMarked(cursor.getString(10));
				question.setHint(cursor.getString(11));
				question.setSubject(cursor.getString(12));
				question.setTopic(cursor.getString(13));
				question.setChapter(cursor.getString(14));
				question.setDifficulty(cursor.getString(15));
				question.setLevel(cursor.getString(16));
				question.setDuration(cursor.getString(17));
				question.setWeight(cursor.getString(18));
				question.setTag(cursor.getString(19));
				question.setQuestionText(cursor.getString(20));
				question.setPercentage(cursor.getString(21));
				question.setRank(cursor.getString(22));
				question.setRemarks(cursor.getString(23));
				question.setReviewState(cursor.getString(24));
				question.setQuestionId(cursor.getString(25));
				question.setAnswerText(cursor.getString(26));
				question.setNote(cursor.getString(27));

				questions.add(question);
			} while (cursor.moveToNext());
		}

		db.close();
		cursor.close();

		return questions;
	}

	/**
	 * Like getSubjectsWhere, the argument is raw SQL placed after WHERE, and each matching result
	 * row is mapped as in getResultsByQuizAndTerm.
	 */
	public ArrayList<com.zallalio.apps.elearning.result.ResultDetail> getResultsWhere(String where) {
		ArrayList<com.zallalio.apps.elearning.result.ResultDetail> results = new ArrayList<com.zallalio.apps.elearning.result.ResultDetail>();

		String selectQuery = "SELECT  * FROM " + resultTable + " WHERE "
				+ where;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				com.zallalio.apps.elearning.result.ResultDetail result = new com.zallalio.apps.elearning.result.ResultDetail();
				result.setUserId(cursor.getString(0));
				result.setLessonId(cursor.getString(1));
				result.setTitle(cursor.getString(2));
				result.setAttempt(cursor.getInt(3));
				result.setAnswer(cursor.getString(4));
				result.setRemark(cursor.getString(5));
				result.setGrade(cursor.getString(6));
				result.setScore(cursor.getString(7));
				result.setCorrectCount(cursor.getString(8));
				result.setWrongCount(cursor.getString(9));
				result.setTimeTaken(cursor.getString(10));
				result.setStatus(cursor.getString(11));
				result.setComment(cursor.getString(12));
				result.setRank(cursor.getString(13));
				result.setDate(cursor.getString(14));
				result.setPeriod(cursor.getString(15));
				result.setTotal(cursor.getString(16));
				result.setLessonId(cursor.getString(17));

				results.add(result);
			} while (cursor.moveToNext());
		}

		db.close();

		return results;
	}

	/**
	 * Returns the distinct className values in results for one country.
	 */
	public Cursor getClassNames(String countryName) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(true, resultTable, new String[] { "className" },
				"countryName = ?", new String[] { String.valueOf(countryName) },
				null, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		db.close();
		return c;

	}

	/**
	 * Returns result rows whose className matches exactly, built with the same column-to-setter
	 * mapping as the other result readers.
	 */
	public ArrayList<com.zallalio.apps.elearning.result.ResultDetail> getResultsByClass(String className) {
		ArrayList<com.zallalio.apps.elearning.result.ResultDetail> results = new ArrayList<com.zallalio.apps.elearning.result.ResultDetail>();

		String selectQuery = "SELECT  * FROM " + resultTable
				+ " WHERE className= ?";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(className) });

		if (cursor.moveToFirst()) {
			do {
				com.zallalio.apps.elearning.result.ResultDetail result = new com.zallalio.apps.elearning.result.ResultDetail();

				result.setUserId(cursor.getString(0));
				result.setLessonId(cursor.getString(1));
				result.setTitle(cursor.getString(2));
				result.setAttempt(cursor.getInt(3));
				result.setAnswer(cursor.getString(4));
				result.setRemark(cursor.getString(5));
				result.setGrade(cursor.getString(6));
				result.setScore(cursor.getString(7));
				result.setCorrectCount(cursor.getString(8));
				result.setWrongCount(cursor.getString(9));
				result.setTimeTaken(cursor.getString(10));
				result.setStatus(cursor.getString(11));
				result.setComment(cursor.getString(12));
				result.setRank(cursor.getString(13));
				result.setDate(cursor.getString(14));
				result.setPeriod(cursor.getString(15));
				result.setTotal(cursor.getString(16));
				result.setLessonId(cursor.getString(17));

				results.add(result);
			} while (cursor.moveToNext());
		}

		db.close();

		return results;

	}

	/**
	 * Returns the distinct quiz names that SUBJECT_LIST holds for one course, positioned on the
	 * first when any exist.
	 */
	public Cursor getQuizNamesByCourse(String courseId) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.query(true, "SUBJECT_LIST",
				new String[] { "quizName" }, "courseId = ?",
				new String[] { String.valueOf(courseId) }, null, // group
				null, // filter
				null,
				null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
		}
		db.close();
		return c;

	}
}
