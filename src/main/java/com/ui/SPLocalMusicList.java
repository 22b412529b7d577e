/*
 * Builds a horizontal layout holding an inflated expandable song list, backed by
 * SPmusicExpandListView. initSPLocalMusicList must run before setEcpandListViewListener, because
 * explist is only created there. Long-pressing a song whose TYPE is not 1 asks for confirmation.
 * It then removes the song from the adapter lists and from myMusicList, and deletes its folder.
 * Tapping a song stores it in spMusicMsg and opens a difficulty dialog. Each of its three buttons
 * sets SPTools.gameDifficulty and sends M_load_game to the midlet's handler.
 */
package com.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorverel.music_en.R;
import com.dorverel.music_en.midlet;

import java.io.File;
import java.util.Vector;

public class SPLocalMusicList {
	midlet mid;
	public LinearLayout linLayout;
	View music_list;
	SPmusicExpandListView spv;
	ExpandableListView explist;
	public SPprojectMessage spMusicMsg;
	Vector<String> _ProfileStr;
	LayoutInflater linf;

	public SPLocalMusicList(midlet midlet, LayoutInflater linflater) {
		this.mid = midlet;
		this.linf=linflater;
		_ProfileStr = new Vector<String>(0, 1);
	}

	public void initSPLocalMusicList() {
		linLayout = new LinearLayout(mid);
		linLayout.setOrientation(LinearLayout.HORIZONTAL);
		linLayout.removeAllViews();
		music_list = linf.inflate(R.layout.sp_expand_music_list, null);
		explist = (ExpandableListView) music_list
				.findViewById(R.id.music_list_expand);
		spv = new SPmusicExpandListView(mid, explist);
		spv.initMusicListView();

		linLayout.addView(music_list);
	}
	public void setEcpandListViewListener() {
		explist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long packedPosition) {
				// packedPosition holds both the group and the child index. A child index of -1
				// means a group row was long-pressed, and that case is ignored.
				final int groupPosition = ExpandableListView
						.getPackedPositionGroup(packedPosition);
				final int childPosition = ExpandableListView
						.getPackedPositionChild(packedPosition);

				if (childPosition != -1) {
					final SPprojectMessage spmm = spv
							.getExpandableAdapterChild(groupPosition,
									childPosition);
					// Songs with TYPE 1 cannot be deleted; their long press falls through and
					// returns false.
					if (spmm.TYPE != 1) {
						new AlertDialog.Builder(mid)
								.setTitle(R.string.tips_0x00a0)
								.setNegativeButton(R.string.tips_0x00a2,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.cancel();
											}
										})
								.setPositiveButton(R.string.tips_0x00a1,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// The child is removed first, so its group's
												// emptiness can be checked. If a group had one song,
												// it drops to size 0, and the group and its bitmap
												// are removed at the same index so both arrays stay
												// aligned.
												spv.child_MusicMessage_Array
														.get(groupPosition)
														.remove(childPosition);

												if (spv.child_MusicMessage_Array
														.get(groupPosition)
														.size() == 0) {
													spv.child_MusicMessage_Array
															.remove(groupPosition);
													spv.group_Bitmap_Array
															.remove(groupPosition);
												}
												// Notified only after both adapter lists are
												// updated, so the list redraws from consistent data.
												spv.notifyDataSetChanged();
												// spmm was captured before the removals, so it still
												// names the deleted song even though the positions
												// have shifted. Its ParentPath folder is then
												// deleted from disk.
												spv.myMusicList[spmm.index]
														.remove(spmm);
												SPTools.deleterDir(new File(
														spmm.ParentPath));
											}
										}).show();
						// Consumed, so the lifted finger does not also tap the song.
						return true;
					}

				}
				return false;
			}

		});

		explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView arg0, View arg1,
					int groupPosition, int childPosition, long arg4) {
				spMusicMsg  = spv.getExpandableAdapterChild(groupPosition, childPosition);
				choice_difficulty(spMusicMsg);
				return false;
			}

		});
	}
	private void choice_difficulty(final SPprojectMessage spmm){
		
		RelativeLayout relativeLayout = (RelativeLayout) linf.inflate(
				R.layout.sp_choice_music_nandu, null);
		// The custom content is set after show(), because the AlertDialog builds its own layout
		// when first shown.
		final AlertDialog alertDialog = new AlertDialog.Builder(mid).create();
		alertDialog.show();
		alertDialog.setContentView(relativeLayout);
		
		Button spBtn0=(Button)relativeLayout.findViewById(R.id.btn_0);
		Button spBtn1=(Button)relativeLayout.findViewById(R.id.btn_1);
		Button spBtn2=(Button)relativeLayout.findViewById(R.id.btn_2);
		
		// Each missing difficulty disables its button and greys its text, so only existing
		// difficulties can start a game.
		if(!spmm.IsHaveDIF[0]){
			spBtn0.setEnabled(false);
			spBtn0.setTextColor(0xff6e6b6b);
		}
		if(!spmm.IsHaveDIF[1]){
			spBtn1.setEnabled(false);
			spBtn1.setTextColor(0xff6e6b6b);
		}
		if(!spmm.IsHaveDIF[2]){
			spBtn2.setEnabled(false);
			spBtn2.setTextColor(0xff6e6b6b);
		}
		
   		// Difficulty defaults to 0 while the dialog is open; a button press overwrites it before
   		// the load message is sent.
   		SPTools.gameDifficulty=0;
   		
		spBtn0.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Acts only in state CTS_music_list. It then moves to CTS_Load_GAME_Message, so a
				// second tap cannot send M_load_game again.
				if (mid.gameState == mid.CTS_music_list) {
					mid.DianJiType = 1;
					SPTools.gameDifficulty=0;
					mid.handler.sendEmptyMessage(midlet.M_load_game);
					alertDialog.dismiss();
					mid.gameState = mid.CTS_Load_GAME_Message;
				}
				
			}
			
		});
		
		// Same gating as the first button, with difficulty 1; the third button below uses 2.
		spBtn1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mid.gameState == mid.CTS_music_list) {
					mid.DianJiType = 1;
					SPTools.gameDifficulty=1;
					mid.handler.sendEmptyMessage(midlet.M_load_game);
					alertDialog.dismiss();
					mid.gameState = mid.CTS_Load_GAME_Message;
				}
				
			}
			
		});
		spBtn2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mid.gameState == mid.CTS_music_list) {
					mid.DianJiType = 1;
					SPTools.gameDifficulty=2;
					mid.handler.sendEmptyMessage(midlet.M_load_game);
					alertDialog.dismiss();
					mid.gameState = mid.CTS_Load_GAME_Message;
				}
				
			}
			
		});
	}
}
