/*
 * Shows a dashboard of quiz results, drawn from DatabaseHelper queries, as summary figures and
 * line, bar and pie charts. After onCreateView inflates the layout, onActivityCreated creates the
 * DatabaseHelper and binds the views, and the charts stay hidden until the first complete filter.
 * Tapping the sort-by container opens a popup of chained spinners, where each selection fills the
 * next: country, then section, then class, then subject. The filter button runs refreshDashboard,
 * which fills one of three record lists according to how far the chain was chosen, and the
 * matching show method draws all three charts from that list. The shared cursor, the subjects list
 * and courseId carry state between these steps, so the spinners must be filled before refreshing.
 */
package com.zallalio.apps.elearning.dashboard;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zallalio.apps.elearning.HomeActivity;
import com.zallalio.apps.elearning.R;
import com.zallalio.apps.elearning.database.DatabaseHelper;
import com.zallalio.apps.elearning.mysubject.SubjectFragment;
import com.zallalio.apps.elearning.report.ReportFragment;
import com.zallalio.apps.elearning.result.ResultDetail;
import com.zallalio.apps.elearning.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as the click listener for three views, the category tab, the filter button and the
 * sort-by container, and onClick dispatches on the view id.
 */
public class DashboardFragment extends Fragment implements OnClickListener{
	/**
	 * Shared by every query method; each one reassigns it, so it only ever refers to the most
	 * recent query.
	 */
	private Cursor cursor;
	private DatabaseHelper databaseHelper;
	private LinearLayout countryLayout,sectionLayout,classLayout,subjectLayout,popupLayout;
	private Spinner countrySpinner,sectionSpinner,classSpinner,subjectSpinner;
	private RelativeLayout categoryTab,popupReport;
	private TextView papersAttempted,papersAttemptedCount,papersAttemptedTotal, averageAttempt, averageAttemptPercentage,averageAttemptTotal,successRate,successRatePercentage,successRateTotal,weeklyActivities,studentsActivity,
	spinnerTextView,countryLabel,classLabel,subjectLabel,sectionLabel,weaknessStrengthLabel,goodAtLabel,goodAtSubject,
	poorInLabel,poorInSubject;
	private Button filterButton;
	private LinearLayout sortByContainer;
	private View rootView,graphView;
	private BarData barData;
	private PieChart pieChart;
	/**
	 * Written by loadSubjectSpinner for every row it reads, so it ends up holding the id from the
	 * last row listed. loadExamNames and loadTrimmedExamNames query with it.
	 */
	private String courseId;
	/**
	 * Replaced in loadClassSpinner by the very list shown in the class spinner, with "Select" at
	 * index 0. refreshDashboard averages grades over these names.
	 */
	ArrayList<String> subjects = new ArrayList<String>();
	ArrayList<Entry> termEntries = new ArrayList<Entry>();
	ArrayList<Entry> subjectEntries = new ArrayList<Entry>();
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> examNames = new ArrayList<String>();
	
	/**
	 * Each of the three record lists holds a title and numeric strings, one for each x-axis label.
	 * refreshDashboard fills one of them, and the chart builders parse the strings back into
	 * numbers.
	 */
	ArrayList<TitledStringList> subjectRecords = new ArrayList<TitledStringList>();
	ArrayList<GroupedStringList> termRecords = new ArrayList<GroupedStringList>();
	ArrayList<NamedStringList> examTypeRecords = new ArrayList<NamedStringList>();
	
	
	/**
	 * The eight slice colors for the pie charts. They match the first eight entries of
	 * getChartColor, so a pie slice and the line or bar set at the same index share a color.
	 */
	public final
	int[] chartColors = { Color.rgb(215, 2, 0), Color.rgb(240, 91, 79), Color.rgb(244, 198, 61),
	Color.rgb(209, 121, 5), Color.rgb(69, 61, 63), Color.rgb(89, 146, 43), Color.rgb(5, 68, 211), Color.rgb(107, 3, 146)};
	
	
	
	/**
	 * Draws subjectRecords against the three term labels. Each record therefore carries one item
	 * per term, in termLabels order.
	 */
	private void showSubjectCharts(){
		popupReport.setVisibility(View.GONE);
		LineChart lineChart = (LineChart) rootView.findViewById(R.id.chart);
	    LineData data = new LineData(termLabels(), createSubjectLineEntries());	    
	    lineChart.setData(data);
	    lineChart.animateY(5000);
	    lineChart.setDescription("");
	    
	    BarChart barChart = (BarChart) rootView.findViewById(R.id.mutiLineChart);
	    barData = new BarData(termLabels(), createSubjectBarEntries());
	    barChart.setData(barData);
	    barChart.setDescription("");
	    barChart.animateXY(2000,2000);
	    barChart.invalidate();
	    
	    pieChart = (PieChart) rootView.findViewById(R.id.pieChart);		    
	    buildSubjectPieChart();
	}
	
	/**
	 * The line chart labels its x axis with exam names that have "Exam" removed, and the bar chart
	 * uses the full names. Each label call queries the database again.
	 */
	private void showTermCharts(){
		popupReport.setVisibility(View.GONE);
		LineChart lineChart = (LineChart) rootView.findViewById(R.id.chart);
		LineData data = new LineData(loadTrimmedExamNames(), createTermLineEntries());
	    lineChart.setData(data);
	    lineChart.animateY(5000);
	    lineChart.setDescription("");
		
	    BarChart barChart = (BarChart) rootView.findViewById(R.id.mutiLineChart);
	    barData = new BarData(loadExamNames(), createTermBarEntries());
	    barChart.setData(barData);
	    barChart.setDescription("");
	    barChart.animateXY(2000,2000);
	    barChart.invalidate();
	    
	    pieChart = (PieChart) rootView.findViewById(R.id.pieChart); 
	    buildTermPieChart();
	}
	
	/**
	 * Both charts use the four "AttemptN" labels, which line up with the four attempt numbers that
	 * refreshDashboard queried for each record.
	 */
	private void showExamTypeCharts(){
		popupReport.setVisibility(View.GONE);
		LineChart lineChart = (LineChart) rootView.findViewById(R.id.chart);
	    LineData data = new LineData(attemptLabels(), createExamTypeLineEntries());
	    lineChart.setData(data);
	    lineChart.animateY(5000);	    
	    lineChart.setDescription("");
	    
	    BarChart barChart = (BarChart) rootView.findViewById(R.id.mutiLineChart);
	    barData = new BarData(attemptLabels(), createExamTypeBarEntries());
	    barChart.setData(barData);
	    barChart.setDescription("");
	    barChart.animateXY(2000,2000);
	    barChart.invalidate();
	    
	    pieChart = (PieChart) rootView.findViewById(R.id.pieChart);		    
	    buildExamTypePieChart();
	}

	/**
	 * Binds the summary TextViews, with a label typeface for captions and a value typeface for
	 * figures. It must run before refreshDashboard, which writes into several of these fields.
	 */
	private void styleLabels(){
		weaknessStrengthLabel = (TextView) rootView.findViewById(R.id.tv_weakness_strength);
		weaknessStrengthLabel.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		goodAtLabel = (TextView) rootView.findViewById(R.id.tv_good_at_lable);
		goodAtLabel.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		goodAtSubject = (TextView) rootView.findViewById(R.id.tv_good_at_subject);
		goodAtSubject.setTypeface(AppUtils.getValueTypeface(getActivity()));
		poorInLabel = (TextView) rootView.findViewById(R.id.tv_poor_in_lable);
		poorInLabel.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		poorInSubject = (TextView) rootView.findViewById(R.id.tv_poor_in_subject);
		poorInSubject.setTypeface(AppUtils.getValueTypeface(getActivity()));		
		
		papersAttempted = (TextView) rootView.findViewById(R.id.tv_papers_attempted);
		papersAttempted.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		papersAttemptedCount = (TextView) rootView.findViewById(R.id.tv_papers_attempted_count);
		papersAttemptedCount.setTypeface(AppUtils.getValueTypeface(getActivity()));
		papersAttemptedTotal = (TextView) rootView.findViewById(R.id.tv_papers_attempted_total);
		papersAttemptedTotal.setTypeface(AppUtils.getValueTypeface(getActivity()));
		averageAttempt = (TextView) rootView.findViewById(R.id.tv_average_attemp);
		averageAttempt.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		averageAttemptPercentage = (TextView) rootView.findViewById(R.id.tv_average_attemp_percentage);
		averageAttemptPercentage.setTypeface(AppUtils.getValueTypeface(getActivity()));
		averageAttemptTotal = (TextView) rootView.findViewById(R.id.tv_average_attemp_total);
		averageAttemptTotal.setTypeface(AppUtils.getValueTypeface(getActivity()));
		successRate = (TextView) rootView.findViewById(R.id.tv_succes_rate);
		successRate.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		successRatePercentage = (TextView) rootView.findViewById(R.id.tv_succes_rate_percentage);
		successRatePercentage.setTypeface(AppUtils.getValueTypeface(getActivity()));
		successRateTotal = (TextView) rootView.findViewById(R.id.tv_succes_rate_total);
		successRateTotal.setTypeface(AppUtils.getValueTypeface(getActivity()));
		weeklyActivities = (TextView) rootView.findViewById(R.id.tv_weekly_activities);
		weeklyActivities.setTypeface(AppUtils.getValueTypeface(getActivity()));
		studentsActivity = (TextView) rootView.findViewById(R.id.tv_students_activity);
		studentsActivity.setTypeface(AppUtils.getValueTypeface(getActivity()));
	}
	
	/**
	 * Sums each subject record's items into one slice, so items "60", "0" and "45" give a slice of
	 * 105. Unlike the term and exam-type pies, a zero total here still adds a slice. Items must be
	 * whole-number strings because of Integer.parseInt; refreshDashboard only writes
	 * String.valueOf of an int.
	 */
	private void buildSubjectPieChart() {
		ArrayList<Entry> sliceEntries = new ArrayList<Entry>();
		ArrayList<String> sliceNames = new ArrayList<String>();
		AppUtils.log("ArrayListCount ########### == "+subjectRecords.size());
		for(int i=0;i<subjectRecords.size();i++){
			ArrayList<String> items = subjectRecords.get(i).getItems();
			int total=0;
			for(int a=0;a<items.size();a++){
				AppUtils.log("ArrayListCount ########### pos ==" + a + " value = " + items.get(a));
				total=total+Integer.parseInt(items.get(a));
			}
			String SubjectName = subjectRecords.get(i).getTitle();
			sliceNames.add(SubjectName);
			AppUtils.log("term1count ########### final pos "+ i +" SUBJECT = "+ SubjectName+" value =  == " + total);
			// The entry's x index is the record index, which keeps the slice paired with
			// sliceNames.get(i).
			sliceEntries.add(new Entry(Float.parseFloat(String.valueOf(total)), i));
		}		
		
	    PieDataSet pieDataSet = new PieDataSet(sliceEntries, "# of Calls");
	    PieData pieData = new PieData(sliceNames, pieDataSet);
	    pieDataSet.setColors(chartColors);
	    pieChart.setData(pieData);
	    pieChart.setHoleRadius(50);
	    pieChart.setDrawHoleEnabled(false);
	    pieChart.animateY(5000);
	    pieChart.setDescription("");
	}

	/**
	 * Builds one slice per term from the sum of that term's per-exam means, skipping terms whose
	 * sum is 0.
	 */
	private void buildTermPieChart() {
		ArrayList<Entry> sliceEntries = new ArrayList<Entry>();
		ArrayList<String> sliceNames = new ArrayList<String>();
		AppUtils.log("ArrayListCount ########### == "+termRecords.size());
		for(int i=0;i<termRecords.size();i++){
			ArrayList<String> items = termRecords.get(i).getItems();
			int total=0;
			for(int a=0;a<items.size();a++){
				AppUtils.log("ArrayListCount ########### pos ==" + a
			+ " value = " + items.get(a));
				total=total+Integer.parseInt(items.get(a));
			}
			String examType = termRecords.get(i).getTitle();	
			sliceNames.add(examType);
			AppUtils.log("term1count ########### final pos "+ i +" examType = "+ examType+" value =  == " + total);
			// Zero totals get no slice, but the name is still added and the slice keeps index i,
			// so each slice stays paired with its own title in sliceNames.
			if (total != 0) {
				sliceEntries.add(new Entry(Float.parseFloat(String.valueOf(total)), i));
			}
		}
	    PieDataSet pieDataSet = new PieDataSet(sliceEntries, "");
	    PieData pieData = new PieData(sliceNames, pieDataSet);
	    pieDataSet.setColors(chartColors);
	    pieChart.setData(pieData);
	    pieChart.setDrawHoleEnabled(false);
	    pieChart.animateY(5000);
	    pieChart.setDescription("");
	}
	/**
	 * Builds one slice per exam from the sum of its per-attempt means, using the same zero-skip
	 * and index pairing as the term pie.
	 */
	private void buildExamTypePieChart() {
		ArrayList<Entry> sliceEntries = new ArrayList<Entry>();
		ArrayList<String> sliceNames = new ArrayList<String>();
		AppUtils.log("ArrayListCount ########### == "+examTypeRecords.size());
		for(int i=0;i<examTypeRecords.size();i++){
			ArrayList<String> items = examTypeRecords.get(i).getItems();
			int total=0;
			for(int a=0;a<items.size();a++){
				AppUtils.log("ArrayListCount ########### pos ==" + a
			+ " value = " + items.get(a));
				total=total+Integer.parseInt(items.get(a));
			}
			String examType = examTypeRecords.get(i).getTitle();	
			sliceNames.add(examType);
			AppUtils.log("term1count ########### final pos "+ i +" examType = "+ examType+" value =  == " + total);
			if (total != 0) {
				sliceEntries.add(new Entry(Float.parseFloat(String.valueOf(total)), i));
			}
		}		
		
	    PieDataSet pieDataSet = new PieDataSet(sliceEntries, "");
	    PieData pieData = new PieData(sliceNames, pieDataSet);
	    pieDataSet.setColors(chartColors);
	    pieChart.setData(pieData);
	    pieChart.setHoleRadius(50);
	    pieChart.setDrawHoleEnabled(false);
	    pieChart.animateY(5000);
	    pieChart.setDescription("");
	}	
	
    /**
     * Builds one cubic, filled line for each subject record, where item k becomes the point at x
     * index k. It returns an empty list while the section spinner still shows "Select".
     */
    private List<ILineDataSet> createSubjectLineEntries() {
    	
        List<ILineDataSet> lineEntries = new ArrayList<ILineDataSet>();

        // sectionSpinner is bound only in showFilterPopup, so this runs after the popup has been
        // opened at least once.
        if(!sectionSpinner.getSelectedItem().equals("Select")){
        	for (int i = 0; i < subjectRecords.size(); i++) {
        		ArrayList<Entry> yVals = new ArrayList<Entry>();
        		ArrayList<String> items = subjectRecords.get(i).getItems();
        		for(int k = 0; k < items.size(); k++){
        			yVals.add(new Entry(Float.parseFloat(items.get(k)), k));
        		}
        		LineDataSet lineEntrySet = new LineDataSet(yVals, subjectRecords.get(i).getTitle());
        		try {
        			// getChartColor throws once the index passes its 45 entries; the catch leaves
        			// this set with its default color, and the data set is still added.
        			lineEntrySet.setCircleColor(getChartColor(i).intValue());
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		try {
        			lineEntrySet.setColor(getChartColor(i).intValue());
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		lineEntrySet.setDrawCubic(true);
        		lineEntrySet.setDrawFilled(true);
        		lineEntries.add(lineEntrySet);
        	}
        }
        return lineEntries;
    }
    
    /**
     * Builds the same cubic, filled lines for termRecords, one for each term, with one point for
     * each exam name. Unlike the subject version, it checks no spinner.
     */
    private List<ILineDataSet> createTermLineEntries() {
    	
        List<ILineDataSet> lineEntries = new ArrayList<ILineDataSet>();

        for (int i = 0; i < termRecords.size(); i++) {
        	ArrayList<Entry> yVals = new ArrayList<Entry>();        		
        	ArrayList<String> items = termRecords.get(i).getItems();
        	for(int k = 0; k < items.size(); k++){
        		yVals.add(new Entry(Float.parseFloat(items.get(k)), k));
        	}            
        	LineDataSet lineEntrySet = new LineDataSet(yVals, termRecords.get(i).getTitle());                
        	try {
        		lineEntrySet.setCircleColor(getChartColor(i).intValue());
        	} catch (Exception e) {               	
        		e.printStackTrace();
        	}
        	try {
        		lineEntrySet.setColor(getChartColor(i).intValue());
        	} catch (Exception e) {               	
        		e.printStackTrace();
        	}
        	lineEntrySet.setDrawCubic(true);   
        	lineEntrySet.setDrawFilled(true);
        	lineEntries.add(lineEntrySet);
        }
        return lineEntries;
    }
    
      /**
       * Builds one line for each exam in examTypeRecords, with four points, one for each attempt
       * number.
       */
      private List<ILineDataSet> createExamTypeLineEntries() {
    	
        List<ILineDataSet> lineEntries = new ArrayList<ILineDataSet>();

        for (int i = 0; i < examTypeRecords.size(); i++) {
        	ArrayList<Entry> yVals = new ArrayList<Entry>();        		
        	ArrayList<String> items = examTypeRecords.get(i).getItems();
        	for(int k = 0; k < items.size(); k++){
        		yVals.add(new Entry(Float.parseFloat(items.get(k)), k));
        	}            
        	LineDataSet lineEntrySet = new LineDataSet(yVals, examTypeRecords.get(i).getTitle());                
        	try {
        		lineEntrySet.setCircleColor(getChartColor(i).intValue());
        	} catch (Exception e) {               	
        		e.printStackTrace();
        	}
        	try {
        		lineEntrySet.setColor(getChartColor(i).intValue());
        	} catch (Exception e) {               	
        		e.printStackTrace();
        	}
        	lineEntrySet.setDrawCubic(true);   
        	lineEntrySet.setDrawFilled(true);
        	lineEntries.add(lineEntrySet);
        }
        return lineEntries;
    }

    /**
     * The bar counterpart of createSubjectLineEntries. It has the same "Select" guard and gives
     * one BarDataSet per subject, with item k at x index k.
     */
    private List<IBarDataSet> createSubjectBarEntries() {
    	
        List<IBarDataSet> barEntries = new ArrayList<IBarDataSet>();
        
        if(!sectionSpinner.getSelectedItem().equals("Select")){
        	for (int j = 0; j < subjectRecords.size(); j++) {
        		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        		ArrayList<String> items = subjectRecords.get(j).getItems();
                for(int k = 0; k < items.size(); k++){
                	yVals.add(new BarEntry(Float.parseFloat(items.get(k)), k));
                }            
                BarDataSet barEntrySet = new BarDataSet(yVals, subjectRecords.get(j).getTitle());
                try {
                	barEntrySet.setColor(getChartColor(j).intValue());
                } catch (Exception e) {               	
                	e.printStackTrace();
                }            
                barEntries.add(barEntrySet);
        	}
        }
        return barEntries;
    }
    
    /**
     * Builds one bar set per term. Its bars line up with the full exam names that showTermCharts
     * passes as labels.
     */
    private List<IBarDataSet> createTermBarEntries() {
    	
        List<IBarDataSet> barEntries = new ArrayList<IBarDataSet>();

        for (int j = 0; j < termRecords.size(); j++) {
        	ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        	ArrayList<String> items = termRecords.get(j).getItems();
        	for(int k = 0; k < items.size(); k++){
        		yVals.add(new BarEntry(Float.parseFloat(items.get(k)), k));
        	}            
        	BarDataSet barEntrySet = new BarDataSet(yVals, termRecords.get(j).getTitle());
        	try {
        		barEntrySet.setColor(getChartColor(j).intValue());
        	} catch (Exception e) {               	
        		e.printStackTrace();
        	}            
        	barEntries.add(barEntrySet);
        }
        return barEntries;
    }
    
    /**
     * Builds one bar set per exam, with four bars, one for each attempt.
     */
    private List<IBarDataSet> createExamTypeBarEntries() {
    	
        List<IBarDataSet> barEntries = new ArrayList<IBarDataSet>();

        for (int j = 0; j < examTypeRecords.size(); j++) {
        	ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        	ArrayList<String> items = examTypeRecords.get(j).getItems();
        	for(int k = 0; k < items.size(); k++){
        		yVals.add(new BarEntry(Float.parseFloat(items.get(k)), k));
        	}            
        	BarDataSet barEntrySet = new BarDataSet(yVals, examTypeRecords.get(j).getTitle());
        	try {
        		barEntrySet.setColor(getChartColor(j).intValue());
        	} catch (Exception e) {               	
        		e.printStackTrace();
        	}            
        	barEntries.add(barEntrySet);
        }
        return barEntries;
    }

    /**
     * These strings are also sent as the term argument of queryResultByCourse, so they serve as
     * query values as well as axis text.
     */
    private ArrayList<String> termLabels() {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Term 1");
        labels.add("Term 2");
        labels.add("Term 3");
        return labels;
    }
    
    /**
     * Sent as attempt numbers to queryResultByAttempt. attemptLabels gives the matching display
     * text, so both lists must keep the same length, which is four.
     */
    private ArrayList<String> attemptNumberLabels() {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("1");
        labels.add("2");
        labels.add("3");
        labels.add("4");
        return labels;
    }
    
    private ArrayList<String> attemptLabels() {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("Attempt1");
        labels.add("Attempt2");
        labels.add("Attempt3");
        labels.add("Attempt4");
        return labels;
    }

  	/**
  	 * Returns the quizName column of every row for courseId, in cursor order, or an empty list
  	 * when the cursor is null or empty. Each call runs the query again.
  	 */
  	private ArrayList<String> loadExamNames() {
  		ArrayList<String> xVals = new ArrayList<String>();
  		cursor = databaseHelper.getQuizNamesByCourse(courseId);
  		if (cursor != null && cursor.getCount() > 0) {
  			// The loop reads before moving, so it expects the cursor to be on its first row
  			// already.
  			do {
  				String examName = cursor.getString(cursor.getColumnIndex("quizName"));
  				xVals.add(examName);
  			} while (cursor.moveToNext());
  			cursor.close();
  		} else if (cursor != null) {
  			cursor.close();
  		}
  		return xVals;
  	}
  	
  	/**
  	 * Works like loadExamNames, but removes every "Exam" occurrence from each name; for example,
  	 * "MidExam" becomes "Mid".
  	 */
  	private ArrayList<String> loadTrimmedExamNames() {
  		ArrayList<String> xVals = new ArrayList<String>();
  		cursor = databaseHelper.getQuizNamesByCourse(courseId);
  		if (cursor != null && cursor.getCount() > 0) {
  			do {
  				String examName = cursor.getString(cursor.getColumnIndex("quizName"));
  				examName = examName.replace("Exam", "");
  				xVals.add(examName);
  			} while (cursor.moveToNext());
  			cursor.close();
  		} else if (cursor != null) {
  			cursor.close();
  		}
  		return xVals;
  	}
  	
  	/**
  	 * Calling initViews first hides the section, class and subject levels again, so each opening
  	 * starts the chain at country.
  	 */
  	private void showFilterPopup() {
  		initViews();
  		popupReport.setVisibility(View.VISIBLE);
  		countrySpinner = (Spinner) rootView.findViewById(R.id.lv_country);
  		sectionSpinner = (Spinner) rootView.findViewById(R.id.lv_section);
  		classSpinner = (Spinner) rootView.findViewById(R.id.lv_class);
  		subjectSpinner = (Spinner) rootView.findViewById(R.id.lv_subject);

  		cursor = databaseHelper.getCountryNames();
  		ArrayList<String> countryNames = new ArrayList<String>();
  		// The placeholder sits at position 0. The listener below and refreshDashboard both check
  		// for it.
  		countryNames.add(0, "Select");
  		if (cursor != null && cursor.getCount() > 0) {
  			do {
  				countryNames.add(cursor.getString(cursor.getColumnIndex("countryName")));
  			} while (cursor.moveToNext());
  			cursor.close();
  		}

  		// Both overrides apply the label typeface to the collapsed row and to the dropdown rows.
  		// The cast works because the android simple_spinner layouts are single TextViews.
  		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, countryNames) {
  			@Override
  			public View getDropDownView(int position, View convertView, ViewGroup parent) {
  				View v = super.getDropDownView(position, convertView, parent);

  				Typeface myTypeface = AppUtils.getLabelTypeface(getActivity());
  				((TextView) v).setTypeface(myTypeface);
  				return v;
  			}

  			public View getView(int position, View convertView, ViewGroup parent) {
  				View v = super.getView(position, convertView, parent);
  				Typeface myTypeface = AppUtils.getLabelTypeface(getActivity());
  				((TextView) v).setTypeface(myTypeface);
  				return v;
  			}
  		};
  		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
  		countrySpinner.setAdapter(adapter);
  		countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
  			@Override
  			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
  				String country = countrySpinner.getSelectedItem().toString();
  				// The check compares references. The placeholder matches because it is the same
  				// interned "Select" literal added above.
  				if (country != "Select") {
  					loadSectionSpinner(country);
  				}
  			}

  			@Override
  			public void onNothingSelected(AdapterView<?> parent) {
  			}
  		});
  	}
  	/**
  	 * Builds a 45-entry list: the eight chartColors, then seven more, with that 15-color block
  	 * repeated three times. Index i and index i + 15 therefore give the same color, and any index
  	 * from 45 upward throws IndexOutOfBoundsException.
  	 */
  	private Integer getChartColor(int i) {
   		ArrayList<Integer> chartColor = new ArrayList<Integer>();

    		chartColor.add(Color.rgb(215, 2, 0));
    		chartColor.add(Color.rgb(240, 91, 79));
    		chartColor.add(Color.rgb(244, 198, 61));
    		chartColor.add(Color.rgb(209, 121, 5));
    		chartColor.add(Color.rgb(69, 61, 63));
    		chartColor.add(Color.rgb(89, 146, 43));
    		chartColor.add(Color.rgb(5, 68, 211));
    		chartColor.add(Color.rgb(107, 3, 146));

        	chartColor.add(Color.rgb(169, 169, 169));//dark gray
        	chartColor.add(Color.rgb(176, 196, 222));//light steel blue
        	chartColor.add(Color.rgb(255,222,173));//navajo white
        	chartColor.add(Color.rgb(30,144,255));// dodger blue
        	chartColor.add(Color.rgb(218,165,32));// golden rod 
        	chartColor.add(Color.rgb(128, 0, 128));// purple
        	chartColor.add(Color.rgb(135, 206, 235));// sky blue
        	
        	chartColor.add(Color.rgb(215, 2, 0));
    		chartColor.add(Color.rgb(240, 91, 79));
    		chartColor.add(Color.rgb(244, 198, 61));
    		chartColor.add(Color.rgb(209, 121, 5));
    		chartColor.add(Color.rgb(69, 61, 63));
    		chartColor.add(Color.rgb(89, 146, 43));
    		chartColor.add(Color.rgb(5, 68, 211));
    		chartColor.add(Color.rgb(107, 3, 146));

        	chartColor.add(Color.rgb(169, 169, 169));//dark gray
        	chartColor.add(Color.rgb(176, 196, 222));//light steel blue
        	chartColor.add(Color.rgb(255,222,173));//navajo white
        	chartColor.add(Color.rgb(30,144,255));// dodger blue
        	chartColor.add(Color.rgb(218,165,32));// golden rod 
        	chartColor.add(Color.rgb(128, 0, 128));// purple
        	chartColor.add(Color.rgb(135, 206, 235));// sky blue
        	
        	chartColor.add(Color.rgb(215, 2, 0));
    		chartColor.add(Color.rgb(240, 91, 79));
    		chartColor.add(Color.rgb(244, 198, 61));
    		chartColor.add(Color.rgb(209, 121, 5));
    		chartColor.add(Color.rgb(69, 61, 63));
    		chartColor.add(Color.rgb(89, 146, 43));
    		chartColor.add(Color.rgb(5, 68, 211));
    		chartColor.add(Color.rgb(107, 3, 146));

        	chartColor.add(Color.rgb(169, 169, 169));//dark gray
        	chartColor.add(Color.rgb(176, 196, 222));//light steel blue
        	chartColor.add(Color.rgb(255,222,173));//navajo white
        	chartColor.add(Color.rgb(30,144,255));// dodger blue
        	chartColor.add(Color.rgb(218,165,32));// golden rod 
        	chartColor.add(Color.rgb(128, 0, 128));// purple
        	chartColor.add(Color.rgb(135, 206, 235));// sky blue
        	
	        	return chartColor.get(i);
  }
  	
  	/**
  	 * Requires both a country and a section. It then fills the summary figures and the good-at and
  	 * poor-in texts, and finally picks one of three chart breakdowns from how far the class and
  	 * subject spinners were chosen.
  	 */
  	private void refreshDashboard(){
  		if(countrySpinner.getSelectedItem().equals("Select")){
  			AppUtils.showToast(getActivity(), "Please select country");
  		}else if (sectionSpinner.getSelectedItem().equals("Select")){
  			AppUtils.showToast(getActivity(), "Please select class");
  		}else{
  			graphView.setVisibility(View.VISIBLE);
  			// Results are fetched by the text selected in the section spinner.
  			ArrayList<ResultDetail> resultSet = databaseHelper.getResultsByClass(sectionSpinner.getSelectedItem().toString());
  			// When there are no results, the count keeps whatever text it already had.
  			if(resultSet.size()>0){
  				papersAttemptedCount.setText(String.valueOf(resultSet.size()));
  			}
  			int gradeTotal = 0,pass= 0,percentage = 0;
  			ArrayList<CodedText> codedText = new ArrayList<CodedText>();
  			for (int i = 0; i < resultSet.size(); i++) {
  				// A grade such as "72.5%" becomes 72.5 once the sign is stripped, and Math.round
  				// takes it to 73; every later figure uses these rounded ints.
  				String grade = resultSet.get(i).getCorrectCount().replace("%", "");
  				gradeTotal = gradeTotal + Math.round(Float.valueOf(grade));
  				// The pass mark is 35, and a grade exactly at 35 counts as a pass.
  				if(Math.round(Float.valueOf(grade))>=35){
  					pass++;
  				}  				
  				codedText.add(new CodedText(Math.round(Float.valueOf(grade)),resultSet.get(i).getSubject()));
  			}
  			
  			// an empty result set counts as 0%
  			percentage =  resultSet.size() > 0 ? gradeTotal/resultSet.size() : 0;
  			// For example, with grades of 80, 40 and 20, the total is 140, so percentage is 46
  			// after integer division, and 2 passes give 2*100/3 = 66.
  			int successPercentage =  resultSet.size() > 0 ? pass*100/resultSet.size() : 0;
  			
  			averageAttemptPercentage.setText(String.valueOf(percentage) +"%");
  			successRatePercentage.setText(String.valueOf(successPercentage) +"%");
  			
  			// average grade per subject
  			int finalCodeValue=0;
  			// Subject names are matched case-insensitively with surrounding spaces ignored. For
  			// example, grades of 70 and 51 for "maths " give "Maths" an average of 121/2 = 60, and
  			// a subject with no results gets 0.
  			ArrayList<CodedText> finalCodedText = new ArrayList<CodedText>();
  			for (int i = 0; i < subjects.size() ;i++) {
  				int typeCount=0;
  				for(int k = 0;k < codedText.size(); k++ ) {
  					if(subjects.get(i).toLowerCase().trim().equals(codedText.get(k).getText().toLowerCase().trim())){
  						finalCodeValue=finalCodeValue+codedText.get(k).getCode();
  						typeCount++;
  					}
  				}
  				// The "Select" placeholder at index 0 of subjects gets no entry here, so the
  				// good-at and poor-in texts never show it.
  				if(!subjects.get(i).equals("Select")){
  					finalCodedText.add(new CodedText(typeCount > 0 ? finalCodeValue/typeCount : 0, subjects.get(i)));
  				}
  				// The sum is reset for each subject; typeCount is declared inside the loop, so it
  				// starts at 0 every time.
  				finalCodeValue=0;
  			}
  			
  			// highest average first
  			Collections.sort(finalCodedText, new Comparator<CodedText>() {
  			    @Override
  			    public int compare(CodedText c1, CodedText c2) {
  			    	return c1.getCode() > c2.getCode() ? -1 : (c1.getCode() < c2.getCode() ? 1 : 0);
  			    }
  			});
  			
  			// The good-at and poor-in texts use the same 35 cut-off as the pass count. Each shows
  			// "-" when its entry falls on the other side of the cut-off.
  			if(finalCodedText.get(0).getCode()>=35){
  				if(finalCodedText.get(0).getText().equals("Select")){
  					goodAtSubject.setText("-");
  				}else{
  					goodAtSubject.setText(finalCodedText.get(0).getText());
  				}
  			}else{
  				goodAtSubject.setText("-");
  			}
  			
  			// After the descending sort, the last entry holds the lowest average.
  			if(finalCodedText.get(finalCodedText.size()-1).getCode()<35){
  				if(finalCodedText.get(finalCodedText.size()-1).getText().equals("Select")){
  					poorInSubject.setText("-");
  				}else{
  					poorInSubject.setText(String.valueOf(finalCodedText.get(finalCodedText.size()-1).getText()));
  				}
  			}else{
  				poorInSubject.setText("-");
  			}
  			
  			// Chooses the breakdown. With no class chosen, it charts each subject across terms;
  			// with no subject chosen, each term across exams; otherwise each exam across attempt
  			// numbers.
  			if(classSpinner.getSelectedItem().equals("Select")){
  				subjectRecords.clear();
  	  			// The loop starts at 1 to skip the placeholder at index 0 of subjects.
  	  			for(int j =1;j < subjects.size();j++){
  	  				ArrayList<String> items = new ArrayList();
  	        		TitledStringList record = new TitledStringList();
  	        		record.setTitle(subjects.get(j));	  			
  	  			for(int i = 0;i < termLabels().size();i++){  				
  	  				// Runs one query for each subject and term pair. The rows' GRADE values are
  	  				// rounded and averaged into one item for that term.
  	  				cursor = databaseHelper.queryResultByCourse(countrySpinner.getSelectedItem().toString(),sectionSpinner.getSelectedItem().toString(),subjects.get(j),termLabels().get(i));
  	  		  		int gradeSum =0;
  	  		  		int meanGrade =0;
  	  		  		if(cursor!=null && cursor.getCount()>0){
  	  		  			do{
  	  		  				String value = cursor.getString(cursor.getColumnIndex("GRADE"));
  	  		  				AppUtils.log("value=====lv_class="+value);
  	  		  				gradeSum = gradeSum+Math.round(Float.valueOf(value.replace("%", "")));  				
  	  		  			}while(cursor.moveToNext());
  	  		  			cursor.close();
  	  		  		}
  	  		  		// A mean is taken only when the sum is non-zero, so a term with no rows gives
  	  		  		// "0". For example, grades of "55%" and "64%" give 119/2 = 59.
  	  		  		if(gradeSum!=0){
  	  		  			meanGrade = gradeSum/cursor.getCount();
  	  		  		}
  	  		  		items.add(String.valueOf(meanGrade));
  	  				// The same list is passed on every pass, so after the loop the record holds
  	  				// one item for each term.
  	  				record.setItems(items);
  	  			}
  	  			subjectRecords.add(record);
  	  		}
  	  			showSubjectCharts();
  			}else if(subjectSpinner.getSelectedItem().equals("Select")){
  				termRecords.clear();
  				// Each term becomes a record whose items are the mean grades for each exam name.
  				// loadExamNames is called in the loop condition and in the body, so it queries
  				// again at each step.
  				for(int i = 0;i < termLabels().size();i++){
  					ArrayList<String> items = new ArrayList();
  	        		GroupedStringList record = new GroupedStringList();
  	        		record.setTitle(termLabels().get(i));
  	        		for(int j =0;j < loadExamNames().size();j++){
  	        			cursor = databaseHelper.queryResultByQuiz(countrySpinner.getSelectedItem().toString(),sectionSpinner.getSelectedItem().toString(),classSpinner.getSelectedItem().toString(),termLabels().get(i),loadExamNames().get(j));
  	    		  		int gradeSum =0;
  	    		  		int meanGrade =0;
  	    		  		if(cursor!=null && cursor.getCount()>0){
  	    		  			do{	    		  				
  	    		  				String value = cursor.getString(cursor.getColumnIndex("GRADE"));
  	    		  				AppUtils.log("value====lv_subject==" + value);
  	    		  				gradeSum = gradeSum+Math.round(Float.valueOf(value.replace("%", "")));  				
  	    		  			}while(cursor.moveToNext());
  	    		  			cursor.close();
  	    		  		}
  	    		  		
  	    		  		if(gradeSum!=0){
  	    		  			meanGrade = gradeSum/cursor.getCount();
  	    		  		}
  	    		  		items.add(String.valueOf(meanGrade));
  	    				record.setItems(items);
  	        		}
  	        		termRecords.add(record);
  				}
  				showTermCharts();
  			}else{
  				examTypeRecords.clear();
  				// Each exam name becomes a record with four items, the mean grade for attempt
  				// numbers 1 to 4 in attemptNumberLabels order.
  				for(int i = 0;i < loadExamNames().size();i++){
  					AppUtils.log("Exam types=@@@@@@@@@@@@@@@@@@@@@@@== "+loadExamNames().get(i));
  					ArrayList<String> items = new ArrayList();
  	        		NamedStringList record = new NamedStringList();
  	        		record.setTitle(loadExamNames().get(i));
  	        		for(int j =0;j < attemptNumberLabels().size();j++){
  	        			AppUtils.log("Exam getXAxisAttemptTypesArrayList=== "+attemptNumberLabels().get(j));
  	        			cursor = databaseHelper.queryResultByAttempt(countrySpinner.getSelectedItem().toString(),sectionSpinner.getSelectedItem().toString(),classSpinner.getSelectedItem().toString(),subjectSpinner.getSelectedItem().toString(),loadExamNames().get(i),attemptNumberLabels().get(j));
  	    		  		int gradeSum =0;
  	    		  		int meanGrade =0;
  	    		  		if(cursor!=null && cursor.getCount()>0){
  	    		  			do{
  	    		  				// The attempt value only goes into the log; only GRADE feeds the
  	    		  				// mean.
  	    		  				String attemptValue = cursor.getString(cursor.getColumnIndex("ATTEMPT_COUNT"));
  	    		  				AppUtils.log("value====ATTEMPT_Value==" + attemptValue);
  	    		  				String value = cursor.getString(cursor.getColumnIndex("GRADE"));
  	    		  				AppUtils.log("value====lv_subject==" + value);
  	    		  				gradeSum = gradeSum+Math.round(Float.valueOf(value.replace("%", "")));  				
  	    		  			}while(cursor.moveToNext());
  	    		  			cursor.close();
  	    		  		}
  	    		  		
  	    		  		if(gradeSum!=0){
  	    		  			meanGrade = gradeSum/cursor.getCount();
  	    		  		}
  	    		  		items.add(String.valueOf(meanGrade));
  	    				record.setItems(items);
  	        		}
  	        		examTypeRecords.add(record);
  				}
  				showExamTypeCharts();
  			} 				
  		}
  	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {        
        // Only inflates the layout here; the views are bound in onActivityCreated, after rootView
        // is set.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
		return rootView;

    }
		
	/**
	 * Fills the class spinner from the subject column for the chosen section and country. It then
	 * makes this same list the subjects that refreshDashboard averages over.
	 */
	protected void loadClassSpinner(final String section, final String country) {
		classLayout.setVisibility(View.VISIBLE);		 
		cursor = databaseHelper.getSubjectsByClass(section,country);

		 final ArrayList<String> classnames = new ArrayList<String>();
		 classnames.add(0, "Select");
		 
		 if (cursor != null && cursor.getCount() > 0) {
			do {
				classnames.add(cursor.getString((cursor.getColumnIndex("subject"))));
			} while (cursor.moveToNext());
			cursor.close();
		 }
		 
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, classnames) {

				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);

					Typeface myTypeface = AppUtils.getLabelTypeface(getActivity());
					((TextView) v).setTypeface(myTypeface);
					return v;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface myTypeface = AppUtils.getLabelTypeface(getActivity());
					((TextView) v).setTypeface(myTypeface);
					return v;
				}

			};

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			classSpinner.setAdapter(adapter);
			classSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					String classname = classSpinner.getSelectedItem().toString();
					// Picking a real entry fills the subject spinner; the placeholder matches by
					// reference to the same interned literal.
					if(classname!="Select"){
						loadSubjectSpinner(classname,section,country);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		// subjects becomes this very list, "Select" included, so the averages follow whatever this
		// spinner lists.
		subjects = classnames;
	}
	
	/**
	 * Fills the last spinner with course names. It sets no selection listener, so choosing here
	 * ends the chain, and the next step is the filter button.
	 */
	protected void loadSubjectSpinner(String classSelected, String section, String country) {
		subjectLayout.setVisibility(View.VISIBLE);		 
		cursor = databaseHelper.getCourseNames(section,country,classSelected);

		 final ArrayList<String> courseNames = new ArrayList<String>();
		 courseNames.add(0, "Select");
		 
		 if (cursor != null && cursor.getCount() > 0) {
			do {
				String cName = cursor.getString((cursor.getColumnIndex("courseName")));
				// courseId is overwritten for every row, so it ends up holding the last row's id
				// whichever course is selected.
				courseId = cursor.getString(cursor.getColumnIndex("courseId"));
				courseNames.add(cName);
			} while (cursor.moveToNext());
			cursor.close();
		 }
		
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, courseNames) {

				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);

					Typeface myTypeface = AppUtils.getLabelTypeface(getActivity());
					((TextView) v).setTypeface(myTypeface);
					return v;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface myTypeface = AppUtils.getLabelTypeface(getActivity());
					((TextView) v).setTypeface(myTypeface);
					return v;
				}

			};

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			subjectSpinner.setAdapter(adapter);
			 
	}
	
	/**
	 * Fills the section spinner with className values for the country. A real selection there
	 * fills the class spinner in turn.
	 */
	protected void loadSectionSpinner(final String country) {
		sectionLayout.setVisibility(View.VISIBLE);		 
		cursor = databaseHelper.getClassNames(country);

		 final ArrayList<String> sectionNames = new ArrayList<String>();
		 sectionNames.add(0, "Select");
		 
		 if (cursor != null && cursor.getCount() > 0) {
			do {
				sectionNames.add(cursor.getString((cursor.getColumnIndex("className"))));
			} while (cursor.moveToNext());
			cursor.close();
		 }
		 
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sectionNames) {

				public View getDropDownView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getDropDownView(position, convertView, parent);

					Typeface myTypeface = AppUtils.getLabelTypeface(getActivity());
					((TextView) v).setTypeface(myTypeface);
					return v;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					Typeface myTypeface = AppUtils.getLabelTypeface(getActivity());
					((TextView) v).setTypeface(myTypeface);
					return v;
				}

			};

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sectionSpinner.setAdapter(adapter);
			sectionSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					String sectionName = sectionSpinner.getSelectedItem().toString();
					if(sectionName!="Select"){
						loadClassSpinner(sectionName,country);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
	}
	
	/**
	 * Binds the filter popup and its labels. It runs from onActivityCreated() and again each time the popup opens.
	 */
	public void initViews() {
		// The sort-by container opens the popup through onClick, and the filter button runs
		// refreshDashboard.
		sortByContainer = (LinearLayout) rootView.findViewById(R.id.cont_sortby_dashboard);
		sortByContainer.setOnClickListener(this);
		
		popupReport = (RelativeLayout) rootView.findViewById(R.id.popup_report_dashboard);
		popupLayout = (LinearLayout) rootView.findViewById(R.id.popup);

		filterButton = (Button) rootView.findViewById(R.id.b_filter);
		filterButton.setOnClickListener(this);
		filterButton.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		spinnerTextView = (TextView) rootView.findViewById(R.id.spinner_textview);
		spinnerTextView.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		countryLabel = (TextView) rootView.findViewById(R.id.tv_country);
		countryLabel.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		sectionLabel = (TextView) rootView.findViewById(R.id.tv_section);
		sectionLabel.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		classLabel = (TextView) rootView.findViewById(R.id.tv_class);
		classLabel.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		subjectLabel = (TextView) rootView.findViewById(R.id.tv_subject);
		subjectLabel.setTypeface(AppUtils.getLabelTypeface(getActivity()));
		subjectLabel = (TextView) rootView.findViewById(R.id.tv_subject);
		subjectLabel.setTypeface(AppUtils.getLabelTypeface(getActivity()));

		// A tap on the dimmed background outside the popup hides it.
		popupReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupReport != null && popupReport.getVisibility() == View.VISIBLE) {
					popupReport.setVisibility(View.GONE);
				}
			}
		});

		// consumes taps so they do not reach the dismissing background
		popupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Only the country level stays visible; the lower levels appear one by one as each spinner
		// above them gets a real selection.
		countryLayout = (LinearLayout) rootView.findViewById(R.id.lyt_country);
		sectionLayout = (LinearLayout) rootView.findViewById(R.id.lyt_section);
		classLayout = (LinearLayout) rootView.findViewById(R.id.lyt_class);
		subjectLayout = (LinearLayout) rootView.findViewById(R.id.lyt_subject);
		sectionLayout.setVisibility(View.GONE);
		classLayout.setVisibility(View.GONE);
		subjectLayout.setVisibility(View.GONE);
		
		// The captions differ from the field names: the section spinner is shown as "Class", the
		// class spinner as "Subject" and the subject spinner as "Term".
		sectionLabel.setText("Class");
		classLabel.setText("Subject");
		subjectLabel.setText("Term");
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The helper must exist before any spinner or chart method queries through it.
		databaseHelper = new DatabaseHelper(getActivity());
		styleLabels();
		initViews();
		categoryTab = (RelativeLayout) rootView.findViewById(R.id.tab_categoty_1);
		categoryTab.setOnClickListener(this);
		rootView.findViewById(R.id.selection_tab_indicator_1).setVisibility(View.GONE);
		// The graph area stays invisible until refreshDashboard passes both spinner checks and
		// shows it.
		graphView = rootView.findViewById(R.id.graph_view);
		graphView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_categoty_1:
			ReportFragment reportFragment = new ReportFragment();
			// The replacement is not added to the back stack.
			getFragmentManager().beginTransaction().replace(R.id.container,reportFragment).commit();
			break;
		case R.id.b_filter:
			refreshDashboard();
			break;
		case R.id.cont_sortby_dashboard:
			showFilterPopup();
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onResume(){
    	super.onResume();
		// The root view must be focusable and hold focus for its key listener to receive the back
		// key.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
    	getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {                    
                // Only the key-up of back is handled. It sets the title, swaps in SubjectFragment
                // and returns true to consume the event; every other key event returns false.
                if (event.getAction() == KeyEvent.ACTION_UP &&(keyCode == KeyEvent.KEYCODE_BACK)) {
                	HomeActivity.actionBarTitle.setText(getResources().getString(R.string.label_my_subject));
                	SubjectFragment subjectFragment = new SubjectFragment();
                	getFragmentManager().beginTransaction().replace(R.id.container,subjectFragment).commit();
                    return true;
                }
                	return false;
            }
    	});
    	
    }
}
