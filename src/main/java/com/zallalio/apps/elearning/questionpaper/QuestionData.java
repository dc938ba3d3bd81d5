/*
 * Carries one question of a question paper together with the user's state for it, as a mutable
 * bean whose accessors have no logic of their own. Most fields are strings, numeric ones included,
 * and start with a non-null default. "-1" or -1 marks a value not yet set. tag is the exception
 * and starts as null.
 */
package com.zallalio.apps.elearning.questionpaper;

import java.util.ArrayList;

public class QuestionData 
{
	
	/**
	 * The content fields default to empty strings and score to "0", so their getters return
	 * non-null until a setter is given null.
	 */
	private String questionId = "", questionText = "", imageUrl = "", correctAnswer = "",
				   explanation = "", score = "0", type = "";
	
	private String answerText = "";
	
	/**
	 * selectedOption stays "-1" until an option is chosen; timestamp has only a setter in this
	 * class.
	 */
	private String selectedOption = "-1", timestamp = "0", note = "";
	 
	/**
	 * Null until setOptions is called, which stores the caller's list itself, so later changes to
	 * that list show through here.
	 */
	private ArrayList<String> options = null;
	
	/**
	 * userAnswer keeps "-1" until set; sequence has no accessor in this class.
	 */
	private String sequence = "-1", userAnswer = "-1"; 
	
	/**
	 * Unlike most fields this is an int, with -1 meaning no position assigned.
	 */
	private int position = -1;

	private String status = "-1";
	
	/**
	 * An int, with -1 before any attempt count is set, whereas marked below is kept as the string
	 * "0".
	 */
	private int attemptCount = -1;
	
	/**
	 * The only field without an initializer, so getTag returns null until setTag is called.
	 */
	private String tag;
	
	private String marked = "0";
	
	private String hint = "";
	
	private String subject = "";
	
	private String topic = "";
	
	private String chapter = "";
	
	private String difficulty = "";
	
	private String level = "";
	
	/**
	 * duration, weight, percentage and rank hold numbers as strings, so any arithmetic on them has
	 * to parse them first.
	 */
	private String duration = "0";
	
	private String weight = "0";
	
	private String percentage = "0.0";
	
	private String rank = "0";
	
	private String remarks = "";

	/**
	 * Starts as "0", in the same string style as marked.
	 */
	private String reviewState = "0";
	
	/**
	 * Written only through setAudioUrl; this class has no getter for it.
	 */
	private String audioUrl = "";
	
	public String getAnswerText() 
	{
		return answerText;
	}
	
	public void setAnswerText(String answerText) 
	{
		this.answerText = answerText;
	}
	
	public String getNote() 
	{
		return note;
	}
	
	public void setNote(String note) 
	{
		this.note = note;
	}
	
	public String getQuestionId() 
	{
		return questionId;
	}

	public void setQuestionId(String questionId) 
	{
		this.questionId = questionId;
	}

	public String getQuestionText() 
	{
		return questionText;
	}

	public void setQuestionText(String questionText)
	{
		this.questionText = questionText;
	}

	public String getImageUrl() 
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) 
	{
		this.imageUrl = imageUrl;
	}

	public String getCorrectAnswer() 
	{
		return correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) 
	{
		this.correctAnswer = correctAnswer;
	}
	
	public String getExplanation() 
	{
		return explanation;
	}
	
	public void setExplanation(String explanation)
	{
		this.explanation = explanation;
	}
	

	public String getScore() 
	{
		return score;
	}
	
	public void setScore(String score) 
	{
		this.score = score;
	}
	
	public String getType() 
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	public void setOptions(ArrayList<String> options)
	{
		this.options = options;
	}
	
	public String getUserAnswer() 
	{
		return userAnswer;
	}
	
	public void setUserAnswer(String userAnswer)
	{
		this.userAnswer = userAnswer;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public void setPosition(int position)
	{
		this.position = position;
	}
	
	public String getStatus() 
	{
		return status;
	}
	
	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public int getAttemptCount()
	{
		return attemptCount;
	}
	
	public void setAttemptCount(int attemptCount)
	{
		this.attemptCount = attemptCount;
	}
	
	public String getMarked() 
	{
		return marked;
	}
	
	public void setMarked(String marked) 
	{
		this.marked = marked;
	}
	
	public String getHint()
	{
		return hint;
	}
	
	public void setHint(String hint)
	{
		this.hint = hint;
	}
	
	public String getChapter() 
	{
		return chapter;
	}
	
	public String getSubject() 
	{
		return subject;
	}
	
	public void setSubject(String subject) 
	{
		this.subject = subject;
	}
	
	public String getTopic() 
	{
		return topic;
	}
	
	public void setTopic(String topic)
	{
		this.topic = topic;
	}
	
	public void setChapter(String chapter) 
	{
		this.chapter = chapter;
	}

	public void setSelectedOption(String selectedOption)
	{
		this.selectedOption = selectedOption;
	}

	public String getSelectedOption()
	{
		return selectedOption;
	}


	public String getDifficulty()
	{
		return difficulty;
	}
	
	public void setDifficulty(String difficulty)
	{
		this.difficulty = difficulty;
	}
	
	public String getLevel()
	{
		return level;
	}
	
	public void setLevel(String level) 
	{
		this.level = level;
	}
	
	public String getTag()
	{
		return tag;
	}
	
	public void setTag(String tag) 
	{
		this.tag = tag;
	}
	
	public String getDuration()
	{
		return duration;
	}
	
	public void setDuration(String duration) 
	{
		this.duration = duration;
	}
	
	public String getWeight() 
	{
		return weight;
	}
	
	public void setWeight(String weight) 
	{
		this.weight = weight;
	}
	
	public String getPercentage() 
	{
		return percentage;
	}
	
	public void setPercentage(String percentage) 
	{
		this.percentage = percentage;
	}
	
	public String getRank() 
	{
		return rank;
	}
	
	public void setRank(String rank) 
	{
		this.rank = rank;
	}
	
	public String getRemarks() 
	{
		return remarks;
	}
	
	public void setRemarks(String remarks) 
	{
		this.remarks = remarks;
	}
	
	public void setReviewState(String reviewState) 
	{
		this.reviewState = reviewState;
	}
	
	public String getReviewState() 
	{
		return reviewState;
	}

	public void setAudioUrl(String url) 
	{
		this.audioUrl = url;
	}

	public void setTimestamp(String timestamp) 
	{
		this.timestamp = timestamp;
	}
}
