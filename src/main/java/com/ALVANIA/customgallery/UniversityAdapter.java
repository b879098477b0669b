/*
 * Feeds an AdapterView one new ImageView per University, each showing the bitmap
 * BitmapUtilL.createTxtImage returns for the name and 30; the list passed in is kept by reference,
 * so later changes to it appear after a refresh.
 */
package com.ALVANIA.customgallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class UniversityAdapter extends BaseAdapter {
	 private int select = 0;
	 private Context context;
	 private ArrayList<University> universityList;
	
	public UniversityAdapter(Context context, ArrayList<University> university) {
		this.context = context;
		universityList = university;
	}

	public int getCount() {
		return universityList.size();
	}

	public Object getItem(int position) {
		return null;
	}	

	public long getItemId(int position) {
		return 0L;
	}
	
	/**
	 * Stores the chosen position in select before the usual refresh, so the getView calls that
	 * refresh triggers see the new value.
	 */
	public void notifyDataSetChanged(int albumId) {
		this.select = albumId;
		super.notifyDataSetChanged();
	}	

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageview = new ImageView(context);	
		if(select == position){
			University pro = universityList.get(position % universityList.size());
	        imageview.setImageBitmap(BitmapUtilL.createTxtImage(pro.getName(), 30));
		}else{	
			University pro = universityList.get(position % universityList.size());
	        imageview.setImageBitmap(BitmapUtilL.createTxtImage(pro.getName(), 30));         
		}
		return imageview;
	}
}
