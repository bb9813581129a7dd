/*
 * Shows a paged, selectable list of friends parsed from a JSON response and sends an invite
 * request for the chosen ids. The constructor parses the "data" array into arrModelFrienfFacebook,
 * the master list, and sets up views and listeners only if parsing succeeds. arrResult holds what
 * the adapter shows: either the full list or one page of _itemsPerPage entries. Both lists share
 * the same model objects, so a flag set through one is seen through the other. Select-all, back
 * and next clear every flag, rebuild arrResult and replace the adapter.
 */
package vn.lanbevan.sdk.event.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.sdk.event.controller.facebook.FacebookService;
import vn.lanbevan.sdk.event.model.ModelFriendFacebook;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.event.uis.LayerBase;
import vn.lanbevan.sdk.event.view.adapter.AdapterFriendFacebook;
import vn.lanbevan.sdk.eventsdk.R;

public class LayerInviteFriend extends LayerBase {

	private ListView listFriend;
	private CheckBox btnSelectAll;
	private Button btnInvite;
	private ImageView btnClose;
	private AdapterFriendFacebook adapter;
	private ArrayList<ModelFriendFacebook> arrModelFrienfFacebook = new ArrayList<ModelFriendFacebook>();
	private ArrayList<ModelFriendFacebook> arrResult= new ArrayList<ModelFriendFacebook>();
	private Button btnBack;
	private Button btnNext;
	private TextView tvCurrentPage;
	/**
	 * Zero-based; the user sees _currentPage+1.
	 */
	private int _currentPage = 0;
	private int _itemsPerPage = 50;

	public LayerInviteFriend(Context context, String respone) {
		super(context);
		parentView = LayoutInflater.from(context).inflate(R.layout.sdk_mobo_invitefriend_facebook, null);
		addView(parentView);
		// On a JSON error the layout stays inflated, but no views are bound and no listeners are
		// set.
		if(getListFriendModelFromData(respone))
		{
			initViews();
			iniListenner();
		}
	}

	/** Init all views from xml */
	private void initViews() {
		listFriend = (ListView)findViewById(R.id.lv_friend_list);
		btnSelectAll = (CheckBox)findViewById(R.id.cb_selectall);
		btnInvite = (Button)findViewById(R.id.btn_invite);
		btnClose = (ImageView)findViewById(R.id.img_btn_close_invite_friend_facebook);
		// This is the master list itself, not a copy, until updateListFriend replaces it.
		arrResult = getArrModelFriendFacebook();
		adapter = new AdapterFriendFacebook(MTSDK.getInstance().getActivity(), arrResult);
		listFriend.setAdapter(adapter);
		btnBack = (Button)findViewById(R.id.btn_event_back);
		btnNext = (Button)findViewById(R.id.btn_event_next);
		tvCurrentPage = (TextView)findViewById(R.id.tv_current_page);
	}

	private Boolean getListFriendModelFromData(String respone)
	{
		Boolean isOk = false;
		JSONArray array;

		try {
			array = new JSONObject(respone).getJSONArray("data");
			for(int i = 0;i<array.length();i++)
			{
				ModelFriendFacebook model = new ModelFriendFacebook();
				model = model.setDataFromString(array.getJSONObject(i).toString());
				arrModelFrienfFacebook.add(model);
			}
			// Success is set only after every element parses; a bad entry keeps the earlier
			// entries and returns false.
			isOk = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isOk;
	}
	/** Inilizer Listenner */
	private void iniListenner()
	{
		btnInvite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only ids flagged in arrResult, the list currently shown, are sent.
				FacebookService.getInstance().sendRequest(getChosenFriendIds(arrResult), getResources().getString(R.string.common_invite_title),
						getResources().getString(R.string.common_invite_string), null, null, null);
			}
		});

		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeButtonPressed();
			}
		});

		btnSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flags are cleared first; checking then selects every entry on the current page,
				// and unchecking shows the full list with nothing selected.
				ResettList();
				updateListFriend(isChecked);
			}
		});
		listFriend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Toggles only the tapped row; the returned list holds the same objects, so the
				// master list sees the change.
				arrResult = selectItemsOnlist(arrResult, position,false);
				updateListView();
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back stops at page 0, while next has no upper limit, and a page past the end
				// shows an empty list.
				if(_currentPage>0)
					_currentPage--;
				updateTvCurrentPage(_currentPage+1);
				ResettList();
				updateListFriend(true);
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_currentPage++;
				updateTvCurrentPage(_currentPage+1);
				ResettList();
				updateListFriend(true);
			}
		});
	}
	private void updateTvCurrentPage(int page)
	{
		tvCurrentPage.setText(String.valueOf(page));
		
	}

	/** Update data for listview */
	private void updateListView()
	{
		adapter.changeAdapterDataSet(arrResult);
		adapter.notifyDataSetChanged();
	}
	private ArrayList<ModelFriendFacebook> selectItemsOnlist(ArrayList<ModelFriendFacebook> lisModel,int position,Boolean isSelectAll)
	{
		ArrayList<ModelFriendFacebook> nlistResult = new ArrayList<ModelFriendFacebook>();
		for(int i =0;i<lisModel.size();i++)
		{
			ModelFriendFacebook model = lisModel.get(i);
			// With isSelectAll, position is ignored and every entry is flagged; otherwise only the
			// entry at position is toggled.
			if(isSelectAll)
				model.setIsChoiseThisPersion(true);
			else{
				if(position==i)
					model.setIsChoiseThisPersion(!model.getIsChoiseThisPersion());
			}
			nlistResult.add(model);
		}
		return nlistResult;
	}
	private ArrayList<ModelFriendFacebook> searchFriend(String keyWord,ArrayList<ModelFriendFacebook> listSearch)
	{
		ArrayList<ModelFriendFacebook> listModelFriendSearch = new ArrayList<ModelFriendFacebook>();
		for(int i =0;i<listSearch.size();i++)
		{
			ModelFriendFacebook model = listSearch.get(i);
			// Case-sensitive substring match; an empty keyword matches every name.
			if(model.getName().contains(keyWord))
				listModelFriendSearch.add(model);
		}
		return listModelFriendSearch;
	}
	private String[] getChosenFriendIds(ArrayList<ModelFriendFacebook> arrWorking)
	{
		ArrayList<ModelFriendFacebook> arrFilterModel = new ArrayList<ModelFriendFacebook>();
		for(int i =0;i<arrWorking.size();i++)
		{
			ModelFriendFacebook model = arrWorking.get(i);
			if(model.getIsChoiseThisPersion())
				arrFilterModel.add(model);
		}
		// The array is sized to the flagged count, so it is empty when no one is chosen.
		String[] mlistResult = new String[arrFilterModel.size()];
		for(int i =0;i<arrFilterModel.size();i++)
		{
			mlistResult[i] = arrFilterModel.get(i).getId();
		}
		return mlistResult;
	}

	private void updateListFriend(Boolean isUsingCurrentPages)
	{
		arrResult = new ArrayList<ModelFriendFacebook>();
		if(isUsingCurrentPages)
		{
			arrResult = updateListFriend_GetCurrentPage(_currentPage,_itemsPerPage,getArrModelFriendFacebook());
			arrResult = selectItemsOnlist(arrResult,0,true);
		}
		else{
			arrResult = getArrModelFriendFacebook();
		}
		adapter = new AdapterFriendFacebook(MTSDK.getInstance().getActivity(), arrResult);
		listFriend.setAdapter(adapter);
	}
	private ArrayList<ModelFriendFacebook> updateListFriend_GetCurrentPage(int currentPage,int itemsCount,ArrayList<ModelFriendFacebook> parentArray)
	{
		ArrayList<ModelFriendFacebook> _arrResult= new ArrayList<ModelFriendFacebook>();
		// Example: page 2 with 50 per page covers indices 100 to 149; indices past the list size
		// are skipped, so the last page may be short or empty.
		int startPosition = itemsCount*currentPage;
		int finishPosition = itemsCount*currentPage+itemsCount;
		for(int i = startPosition;i<finishPosition;i++)
		{
			if(i<parentArray.size())
				_arrResult.add(parentArray.get(i));
		}
		return _arrResult;
	}
	private ArrayList<ModelFriendFacebook> getArrModelFriendFacebook()
	{
		return arrModelFrienfFacebook;
	}

	private void ResettList()
	{
		// Clearing the master list also clears any page list built from it, because both lists
		// hold the same objects.
		for(int i = 0;i<arrModelFrienfFacebook.size();i++)
		{
			arrModelFrienfFacebook.get(i).setIsChoiseThisPersion(false);
		}
	}
}
