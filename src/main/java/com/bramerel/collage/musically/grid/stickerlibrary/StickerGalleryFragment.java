/*
 * Presents stickers in a grid beside a navigation drawer of sticker categories, and lets the user
 * pick up to a fixed number of stickers before handing them to a StickerSelectionListener. The
 * lifecycle sets things up in order: onAttach caches the context, onCreateView inflates the views
 * and builds the drawer items, and onActivityCreated builds the sticker groups and grid adapter,
 * then opens the drawer after a delay. A drawer item click swaps the grid adapter to the matching
 * sticker group. Grid clicks toggle each sticker's selectionCount and keep selectedStickers in
 * step. The OK button clears every count and delivers a copy of the list.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import halloween.makeup.photo.editor.grid.R;

public class StickerGalleryFragment extends Fragment implements OnItemClickListener {

	/**
	 * Maximum stickers that can be picked, counting both selectedCount and selectedStickers; also
	 * fills the placeholders in the header and limit strings.
	 */
	final int itemLimit = 12;
	public static int DEFAULT_NAV_INDEX = 2;
	TextView headerText;
	GridView gridView;
	StickerAdapter stickerAdapter;
	Sticker[][] stickerGroups;
	Animation slideOutAnimation;
	Animation slideInAnimation;
	int loadingCount = 0;
	/**
	 * Drawer list position, not group index: position 0 is the header row, so group 2 sits at
	 * position 3.
	 */
	int selectedNavIndex = StickerGalleryFragment.DEFAULT_NAV_INDEX + 1;
	StickerSelectionListener listener;
	ImageView toggleButton;
	/**
	 * Screen x of the toggle button's right edge. It stays 0 until updateToggleOffset runs after
	 * layout.
	 */
	int toggleScreenX = 0;
	DrawerLayout drawerLayout;
	ListView navDrawerList;
	Context context;
	Activity activity;
	StickerGalleryFragment self = this;
	float drawerOffset = 0;
	View progressView;

	NavItem[] navItems;

	OnClickListener clickListener = new MenuClickListener();

	/**
	 * Posted to the toggle button, so it runs after the view is laid out and getLocationOnScreen
	 * and getWidth return real values.
	 */
	class ToggleOffsetTask implements Runnable {
		@Override
		public void run() {
			updateToggleOffset();
		}
	}

	/**
	 * The grid must come from the inflated layout reached through getView(). Groups are built lazily, so
	 * this also works when stickerGroups is still null.
	 */
	private void setupGrid() {
		gridView = (GridView) getView().findViewById(
				R.id.gridView);
		
		if (stickerGroups == null) {
			buildStickerGroups();
		}
		stickerAdapter = new StickerAdapter(context,
				stickerGroups[DEFAULT_NAV_INDEX], gridView);
		gridView.setAdapter(stickerAdapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Flattens both id tables into one array, primary groups first. With 3 primary and 2 secondary
	 * groups, indices 0–2 hold primary groups and indices 3–4 hold secondary groups 0–1, which is
	 * why the loop subtracts primCount.
	 */
	private void buildStickerGroups() {
		int primCount = StickerData.primaryStickerIds.length;
		int secondCount = StickerData.secondaryStickerIds.length;
		stickerGroups = new Sticker[primCount + secondCount][];

		for (int i = 0; i < primCount; i++) {
			int stickerCount = StickerData.primaryStickerIds[i].length;
			stickerGroups[i] = new Sticker[stickerCount];
			for (int j = 0; j < stickerCount; j++) {
				stickerGroups[i][j] = new Sticker(
						StickerData.primaryStickerIds[i][j]);
				
			}
		}
		
		for (int i = primCount; i < primCount + secondCount; i++) {
			int stickerCount = StickerData.secondaryStickerIds[i - primCount].length;
			stickerGroups[i] = new Sticker[stickerCount];
			for (int j = 0; j < stickerCount; j++) {
				stickerGroups[i][j] = new Sticker(
						StickerData.secondaryStickerIds[i - primCount][j]);
				
			}
		}
	}

	/**
	 * If drawerLayout.isDrawerOpen(Gravity.LEFT) is true, every selection is reset and the listener is told. Otherwise
	 * the drawer list is passed to openDrawer.
	 */
	public void onMenuPressed() {
		// Reads stickerGroups.length and calls listener, so setupGrid must already have run and a
		// listener must be set.
		if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			int groupCount = stickerGroups.length;

			for (int stickerGroupIndex = 0; stickerGroupIndex < groupCount; stickerGroupIndex++) {
				Sticker[] stickerGroup = stickerGroups[stickerGroupIndex];
				int stickerCount = stickerGroup.length;
				for (int i = 0; i < stickerCount; i++) {
					stickerGroup[i].selectionCount = 0;
				}
			}

			// The counts were cleared first, so no grid cell still thinks it is selected once the
			// list is empty.
			selectedStickers.clear();
			listener.onSelectionReset();

		} else {
			drawerLayout.openDrawer(navDrawerList);
		}
	}

	public StickerGalleryFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sticker_fragment_gallery,
				container, false);
		
		progressView = v.findViewById(R.id.progress_download);
		if (progressView != null) {
			progressView.setVisibility(View.INVISIBLE);
		}

		headerText = (TextView) v
				.findViewById(R.id.textView_header);
		// Starts the header at the zero-selection text before any click has updated it.
		headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), itemLimit));

		ImageButton imageButton = (ImageButton) v
				.findViewById(R.id.imb_fragment_sticker_menu);
                
		ImageButton Okbtn = (ImageButton) v
                                .findViewById(R.id.sticker_gallery_ok);


                imageButton.setOnClickListener(clickListener);
                Okbtn.setOnClickListener(clickListener);
		toggleButton = (ImageView) v.findViewById(R.id.toggle_button);

		// Both toggle animations keep their end state because fill-after is set below.
		slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_left_galler_toggle);
		slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_left_gallery_toggle);
		slideInAnimation.setFillAfter(true);
		slideOutAnimation.setFillAfter(true);

		toggleButton.setOnTouchListener(new ToggleTouchListener());
		// The measurement is deferred because width and screen position are still 0 during
		// onCreateView.
		toggleButton.post(new ToggleOffsetTask());

		// Must run after onAttach, since initNavItems reads the cached context.
		initNavItems();
		NavAdapter navAdapter = new NavAdapter(getActivity(),
				navItems);

		drawerLayout = (DrawerLayout) v
				.findViewById(R.id.layout_gallery_fragment_drawer);
		navDrawerList = (ListView) v.findViewById(R.id.sticker_nav_drawer);

		// The header is added before setAdapter and marked unselectable, which shifts every item
		// position up by one.
		navDrawerList.addHeaderView(inflater.inflate(
				R.layout.layout_sticker_header, null, false), null, false);
		navDrawerList.setAdapter(navAdapter);
		// Checks the row that matches the group setupGrid loads, offset by the header.
		navDrawerList.setItemChecked(DEFAULT_NAV_INDEX + 1, true);
		navDrawerList.setOnItemClickListener(new NavItemClickListener());
		drawerLayout.setDrawerListener(new DrawerStateListener());
		
		return v;
	}

	class DrawerStateListener extends DrawerLayout.SimpleDrawerListener {

		@Override
		public void onDrawerStateChanged(int newState) {
			if (newState == DrawerLayout.STATE_SETTLING
					&& !drawerLayout.isDrawerOpen(Gravity.LEFT)) {

			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerOpened(View drawerView) {

		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

			// Remeasures during the slide if the posted ToggleOffsetTask has not yet given a
			// positive value.
			if (toggleScreenX <= 0) {

				updateToggleOffset();
			}

			// Moves the toggle button along with the sliding drawer
			drawerOffset = -slideOffset * toggleScreenX;

			// setX exists only from API 11, so older devices leave the button where it is.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				toggleButton.setX(drawerOffset);

			}

		}

		@SuppressLint("NewApi")
		@Override
		public void onDrawerClosed(View drawerView) {

			super.onDrawerClosed(drawerView);

		}
	}

	void updateToggleOffset() {
		int[] toggleLocationOnScreen = { 0, 0 };
		toggleButton.getLocationOnScreen(toggleLocationOnScreen);
		int width = toggleButton.getWidth();

		// The right edge sets how far the button must move to leave the screen. For example, left
		// = 20 and width = 100 give 120.
		toggleScreenX = toggleLocationOnScreen[0] + width;

	}

	class ToggleTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch action, including the first down event, opens the drawer. Returning true
			// consumes the whole gesture.
			drawerLayout.openDrawer(navDrawerList);
			return true;
		}

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cached context is later used for the nav item strings and the limit dialog.
		context = getActivity();
		this.activity = getActivity();
	}
	
	public void setListener(StickerSelectionListener listener) {
		this.listener = listener;
	}

	void initNavItems() {
		if (navItems == null) {
			// These literal comparisons always resolve the same way: the first two fail and the
			// third matches, so navItems gets 22 slots.
			if (!"HalloweenMakeupPhotoEditor".equals("ZombieBoothMaker")) {
				if ("HalloweenMakeupPhotoEditor".equals("ScaryClownFaceMaker")) {
					this.navItems = new NavItem[16];
				} else if ("HalloweenMakeupPhotoEditor".equals("HalloweenMakeupPhotoEditor")) {
					this.navItems = new NavItem[22];
				} else {
					this.navItems = new NavItem[11];
				}
			}

			// The first 11 items are built at indices 0–10. In the 22-slot case they are then
			// moved to 11–21.
			navItems[0] = new NavItem(context
					.getString(R.string.sticker_navigation_name_list_accessory),
					R.drawable.list_accessory,
					101);
			navItems[1] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_cat_face),
					R.drawable.list_cat_face_44,
					102);
			navItems[2] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_dog_face),
					R.drawable.list_dog_face,
					103);
			navItems[3] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_emoji),
					R.drawable.list_emoji,
					104);
			navItems[4] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_monster),
					R.drawable.list_monster,
					105);
			navItems[5] = new NavItem(context
					.getString(R.string.sticker_navigation_name_list_glasses),
					R.drawable.list_glasses,
					106);
			navItems[6] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_hat),
					R.drawable.list_hat_18,
					107);
			navItems[7] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_flower_crown),
					R.drawable.list_flower_crown_17,
					108);
			navItems[8] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_rainbow),
					R.drawable.list_rainbow_05,
					109);
			navItems[9] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_text),
					R.drawable.list_text_04,
					110);
			navItems[10] = new NavItem(
					context.getString(R.string.sticker_navigation_name_list_others),
					R.drawable.list_other_48,
					111);
			// Divider flags for this 11-item layout. The move below clears them on the same
			// objects.
			navItems[9].divider = true;
			navItems[4].divider = true;
			navItems[3].divider = true;
			
			if (!"HalloweenMakeupPhotoEditor".equals("ScaryClownFaceMaker")
					&& "HalloweenMakeupPhotoEditor".equals("HalloweenMakeupPhotoEditor")) {
				// Shift the common items down and put the Halloween items first
				navItems[11] = navItems[0];
				navItems[12] = navItems[1];
				navItems[13] = navItems[2];
				navItems[14] = navItems[3];
				// navItems[14] is the same object as navItems[3], so clearing the flag here also
				// changes it through the old index, which is overwritten next.
				navItems[14].divider = false;
				navItems[15] = navItems[4];
				navItems[15].divider = false;
				navItems[16] = navItems[5];
				navItems[17] = navItems[6];
				navItems[18] = navItems[7];
				navItems[19] = navItems[8];
				navItems[20] = navItems[9];
				navItems[20].divider = false;
				navItems[21] = navItems[10];
				
				navItems[0] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_clown_eye),
						R.drawable.list_sticker_clown_eye_12,
						112);
				navItems[1] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_clown_hair),
						R.drawable.list_sticker_clown_hair_02,
						113);
				navItems[2] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_clown_mask),
						R.drawable.list_sticker_clown_mask_03,
						114);
				navItems[3] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_clown_mouth),
						R.drawable.list_sticker_clown_mouth_05,
						115);
				navItems[4] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_clown_nose),
						R.drawable.list_sticker_clown_nose_20,
						116);
				navItems[5] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_vampire_ear),
						R.drawable.list_sticker_vampire_ear_03,
						117);
				navItems[6] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_vampire_eye),
						R.drawable.list_sticker_vampire_eye_03,
						118);
				navItems[7] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_vampire_face),
						R.drawable.list_sticker_vampire_face_09,
						119);
				navItems[8] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_vampire_mouth),
						R.drawable.list_sticker_vampire_mouth_14,
						120);
				navItems[9] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_vampire_teeth),
						R.drawable.list_sticker_vampire_teeth_11,
						121);
				navItems[10] = new NavItem(
						context.getString(R.string.sticker_navigation_name_list_zombie),
						R.drawable.list_zombie_01,
						122);
				
				// Every one of the 11 new items gets a divider.
				navItems[0].divider = true;
				navItems[1].divider = true;
				navItems[2].divider = true;
				navItems[3].divider = true;
				navItems[4].divider = true;
				navItems[5].divider = true;
				navItems[6].divider = true;
				navItems[7].divider = true;
				navItems[8].divider = true;
				navItems[9].divider = true;
				navItems[10].divider = true;
			}

			
		}
	}

	void prepareExtras() {

	}
	
	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// gridView is null until onActivityCreated. When the page is hidden, the grid is refreshed
		// so that selection overlays match the selection counts.
		if (gridView != null && !isVisibleToUser) {
			
			stickerAdapter.notifyDataSetChanged();
			gridView.invalidateViews();
		}
	}
	
	public void setSelectedCount(int count) {
		selectedCount = count;
		
		if (headerText != null) {
			// Java evaluates + from left to right, so the two ints are added before the string is
			// joined. For example, 2 + 3 + " of 12..." gives "5 of 12...", not "23 of 12...".
			headerText.setText( selectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), itemLimit));
		}	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setupGrid calls getView(), which returns the inflated layout only after onCreateView.
		setupGrid();

		prepareExtras();
		if (drawerLayout != null) {
			// The drawer list is handed to openDrawer 600 ms later, once the grid is set up.
			drawerLayout.postDelayed(new OpenDrawerTask(), 600);
		}
	}

	class OpenDrawerTask implements Runnable {
		@Override
		public void run() {
			drawerLayout.openDrawer(navDrawerList);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	class NavItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The drawer closes on every click, including a click on the group already shown.
			drawerLayout.closeDrawer(navDrawerList);
			// Reloads only when the position changes. The first click on the default row at
			// position 3 does nothing.
			if (selectedNavIndex != position) {
				if (stickerGroups == null) {
					buildStickerGroups();

				}
				// Position 0 is the list header
				stickerAdapter.setStickers(stickerGroups[position - 1]);
				// Jumps back to the top so the new group is not shown at the old scroll offset.
				gridView.smoothScrollToPosition(0);
				stickerAdapter.notifyDataSetChanged();

			}
			selectedNavIndex = position;
			
			
		}

	}

	class MenuClickListener implements OnClickListener {
		
		

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The two ids are checked separately. A click on the menu button runs only
			// onMenuPressed.
			if (id == R.id.imb_fragment_sticker_menu) {
				onMenuPressed();
			}

			if (id == R.id.sticker_gallery_ok) {
                                // Posted on a Handler for the current thread's looper. It fires 30
                                // seconds after every OK press, even after the stickers have been
                                // delivered.
                                new Handler().postDelayed(new DelayedNavigation(), 30000); 
				// Clearing every count lets the next visit to the gallery start with no overlays.
				int groupCount = stickerGroups.length;

				for (int stickerGroupIndex = 0; stickerGroupIndex < groupCount; stickerGroupIndex++) {
					Sticker[] stickerGroup = stickerGroups[stickerGroupIndex];
					int stickerCount = stickerGroup.length;
					for (int i = 0; i < stickerCount; i++) {
						stickerGroup[i].selectionCount = 0;
					}
				}
				
				// The chosen stickers are copied into an array before selectedStickers.clear()
				// empties the list.
				int chosenCount = selectedStickers.size();
				Sticker[] chosen = new Sticker[chosenCount];
				
				for (int i = 0; i < chosenCount; i++) {
					chosen[i] = selectedStickers.get(i);
				}
				
				selectedStickers.clear();
				
				// With no listener, the fragment removes itself instead of delivering the stickers.
				if (listener == null) {
					getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
				} else {
					for (int i = 0; i < chosen.length; i++) {
						// Logs an event for each chosen sticker whose online flag is set. Delivery
						// goes ahead either way.
						if (chosen[i].online) {
							com.bramerel.collage.musically.grid.collage.EventLogger.log("sticker online - 174/StickerGalleryFragment");
						}
					}
					
					
					// Delivery happens only when loadingCount is zero or less. Otherwise the
					// stickers are held back, and DelayedNavigation may later remove the fragment.
					if (loadingCount <= 0) {
						if (progressView != null) {
							progressView.setVisibility(View.INVISIBLE);
						}
						
						if (listener != null) {
							listener.onStickersChosen(chosen);	
						} else {
							getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
						}
					}
					
				}
			}
		}

		// Removes the fragment if stickers are still loading when the delay ends
		class DelayedNavigation implements Runnable {
			@Override
			public void run() {
				if (loadingCount > 0) {
					if (progressView != null) {
						progressView.setVisibility(View.INVISIBLE);
					}
					
					// When the 30 seconds pass, the fragment may already be detached, so
					// getActivity() can be null.
					if (getActivity() != null) {
						getActivity().getSupportFragmentManager().beginTransaction().remove(self)
							.commit();
					}
				}
			}
		}
	}
	
	/**
	 * The handler has no body. Tapping the positive button just closes the dialog.
	 */
	class AlertOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		};
	}

	/**
	 * onStickersChosen receives a new array each time OK is pressed. onSelectionReset is called
	 * when the menu button is pressed while the drawer is open.
	 */
	public static interface StickerSelectionListener {
		public void onStickersChosen(Sticker[] stickers);

		public void onSelectionReset();
	}

	/**
	 * Count supplied from outside through setSelectedCount. It is added to the local list size for
	 * the limit check and the header.
	 */
	int selectedCount = 0;
	/**
	 * Each sticker appears here at most once while its selectionCount is 1, in the order it was
	 * tapped.
	 */
	List<Sticker> selectedStickers = new ArrayList<Sticker>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// Only new selections are blocked. With selectedCount 3 and 9 stickers in the list, 12 >=
		// 12 shows the dialog for an unselected sticker, but tapping a selected one still
		// deselects it.
		if (selectedCount + selectedStickers.size() >= itemLimit && stickerAdapter.stickers[position].selectionCount == 0) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
			alertBox.setMessage(String.format(getString(R.string.sticker_choose_limit), itemLimit));
			alertBox.setPositiveButton("OK", new AlertOkListener());
			
			
			alertBox.create().show();
			
			return;
		}

		// selectionCount only moves between 0 and 1, so each tap flips the selection.
		if (stickerAdapter.stickers[position].selectionCount == 0) {
			stickerAdapter.stickers[position].selectionCount++;
		} else {
			stickerAdapter.stickers[position].selectionCount = 0;
		}

		
		ImageView overlayView = (ImageView) view
				.findViewById(R.id.image_view_item_selected);

		// The overlay is shown or hidden only when its visibility disagrees with the new count, so
		// a recycled cell in the wrong state is corrected.
		if (overlayView.getVisibility() == View.INVISIBLE
				&& stickerAdapter.stickers[position].selectionCount == 1) {
			overlayView.setVisibility(View.VISIBLE);
		}

		if (overlayView.getVisibility() == View.VISIBLE
				&& stickerAdapter.stickers[position].selectionCount == 0) {
			overlayView.setVisibility(View.INVISIBLE);
		}
		
		Sticker sticker = stickerAdapter.stickers[position];
		
		if (stickerAdapter.stickers[position].selectionCount == 1) {
			selectedStickers.add(stickerAdapter.stickers[position]);
		} else {
			// Finds the sticker by reference rather than equals, and removes only its first
			// occurrence.
			for (int i = 0; i < selectedStickers.size(); i++) {
				
				if (selectedStickers.get(i) == sticker) {
					selectedStickers.remove(i);
					break;
				}
			}
		}

		// The header updates on every accepted tap. The same int-before-string addition applies as
		// in setSelectedCount.
		headerText.setText(selectedCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), itemLimit));

	}

}
