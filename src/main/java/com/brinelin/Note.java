/*
 * Models one chart note and converts between its playback time and its screen y, using
 * MyCanvas.TotalLength pixels per MyCanvas.TotalTime ms counted upward from the judgement line
 * MyCanvas.OY. Paint adds the scroll offset MyCanvas.StartY to y. For type 1 notes approaching the
 * line it also applies a speed shift taken from MyCanvas.timeSegment, and it reports whether the
 * note was on screen. CheckColl marks the head or tail under a touch; modifyMediaTime then drags
 * that end and recomputes its time, while modifyY rebuilds y from the times. The static scratch
 * fields are shared by every Note and overwritten by each Paint call.
 */
package com.brinelin;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorverel.music_en.midlet;

/**
 * A note on one of three tracks. Times are playback ms; a later note sits higher (smaller y).
 */
public class Note {//音符
	//特效
	static final int TeXiao1=1,TeXiao2=2;
	
	public int type;//音符类型，1时按timeSegment变速移动
	public int trackID;//所属轨道
	public int effID;//特效ID：0没有特效
	public float y,endy;//y:头的位置；endy:尾的位置(other为1时才有用)
	public float x;
	public int other;//0:普通音符, 1:带尾的长音符, -1:尾固定在判定线的长音符
	
	public int MediaTime;//音符(头)对应时刻
	public int SelectedIndex;//0没有选中，1选中头，2选中尾
	

	/**
	 * Pixel shift added to the drawn position of a type 1 note; it is reset to 0 each time the
	 * note enters the approach window.
	 */
	public float offsetOrOther;//根据音符所处的位置确定的移动偏移量，尤其是自由移动状态时
	public int startMediaTime;//进入变速区时的MediaTime
	public int endMediaTime;//尾对应时刻(other为1时才有用)
	/**
	 * Ratio of remaining milliseconds to pixel shift, saved on the last frame spent in a
	 * speed-scaled segment so that a later free-movement segment keeps moving in proportion.
	 */
	public float bili;
	
	public boolean extraIsOn;//是否处于变速区
	
	

	/**
	 * Shared by all notes and valid only within one Paint call.
	 */
	static float progress,tempY,tempEndY;
	static int curMediaTime;
	
	public Note(int tId,int MedTime){
		trackID=tId;
		type=0;
		// With TotalLength 1000 and TotalTime 10000, time 2000 gives y = OY - 200 - half the note
		// height.
		MediaTime=MedTime;
		
		// Paint and the other draw calls subtract half the note width from x, so the bitmap is
		// centred 4 px right of the track origin.
		x=MyCanvas.pointO[trackID]+4;
		y=-MyCanvas.TotalLength*MediaTime/MyCanvas.TotalTime+MyCanvas.OY-MyCanvas.noteH[type]/2;
		
	}
	public Note(){
		
	}
	
	public Note(int tId){
		trackID=tId;
		type=0;
		
		x=MyCanvas.pointO[trackID]+4;
		// With StartY added back in Paint, tempY becomes OY minus half the note height, so a note
		// created here is drawn centred on the judgement line.
		y=-MyCanvas.StartY+MyCanvas.OY-MyCanvas.noteH[type]/2;
		
		// The current playback time.
		MediaTime=MyCanvas.curMediaTime;

	}
	
	/**
	 * Returns false as soon as the note lies fully outside the vertical range 0 to midlet.SH,
	 * before drawing any effect; the speed shift is skipped while MyCanvas.isPause is set.
	 */
	public boolean Paint(Canvas g){//返回是否在显示范围，否则结束画
		if(other==0){
			if(type==1){
				tempY=MyCanvas.StartY+y;
				if(!MyCanvas.isPause){
					// Approach window: from just above the top of the screen down to the judgement
					// line. The shift is only worked out while the note is inside it.
					if(tempY>=-MyCanvas.noteH[type] && tempY< MyCanvas.OY-MyCanvas.noteH[type]/2){
						if(extraIsOn==false){
							extraIsOn=true;
							offsetOrOther=0;
							// Records the scroll time at entry so that progress runs from 0 at
							// entry to 1 when the note reaches its own MediaTime.
							startMediaTime=(int)(MyCanvas.TotalTime*MyCanvas.StartY/MyCanvas.TotalLength);
						}
					}
					else{//不是extra
						if(extraIsOn==true){
							extraIsOn=false;//取消记忆状态
						}
					}
					if(extraIsOn==true){//re-calcuate new y
						curMediaTime=(int)(MyCanvas.TotalTime*MyCanvas.StartY/MyCanvas.TotalLength);
						if(curMediaTime!=startMediaTime){	
							progress=(float)(curMediaTime-startMediaTime)/(MediaTime-startMediaTime);
							for(int i=0;i<MyCanvas.timeSegment.length;i++){
								// Each timeSegment row holds a progress range [from, to) and a
								// speed factor; the first row that contains progress wins.
								if(progress>=MyCanvas.timeSegment[i][0] && progress<MyCanvas.timeSegment[i][1]){
									if(MyCanvas.timeSegment[i][2]==0){//是自由移动段
										// A factor of 0 means free movement: the shift follows the
										// remaining time divided by the ratio saved in a scaled
										// segment.
										offsetOrOther=(MediaTime-curMediaTime)/bili;
									}else{//不是自由移动段
										// With TotalLength 1000, TotalTime 10000 and 1000 ms
										// scrolled since entry, the note would have moved 100 px;
										// a factor of 0.5 gives a shift of -50, so it has moved
										// only 50 px, i.e. at half speed.
										offsetOrOther=(curMediaTime-startMediaTime)*MyCanvas.TotalLength/MyCanvas.TotalTime * -(1-MyCanvas.timeSegment[i][2]);//负
										bili=(MediaTime-curMediaTime)/offsetOrOther;//正
									}
									break;
								}
							}
							// If no segment matched, the shift from the previous frame is reused
							// unchanged.
							tempY+=offsetOrOther;
						}
					}
				}
			}else{//其它一般移动段
				tempY=MyCanvas.StartY+y;
			}
			if(!(tempY>midlet.SH || tempY+MyCanvas.noteH[type]<0)){//在显示范围
				// Selected ends use the bitmap two slots further on in noteBmp.
				if(SelectedIndex==1)
					g.drawBitmap(MyCanvas.noteBmp[type+2],x-MyCanvas.noteW[type]/2,tempY,null);//paint
				else
					g.drawBitmap(MyCanvas.noteBmp[type],x-MyCanvas.noteW[type]/2,tempY,null);//paint
			}else{
				return false;
			}
		}else if(other==1){

			if(type==1){
				tempY=MyCanvas.StartY+y;
				tempEndY=MyCanvas.StartY+endy;
				if(!MyCanvas.isPause){
					if(tempY>=-MyCanvas.noteH[type] && tempY< MyCanvas.OY-MyCanvas.noteH[type]/2){
						if(extraIsOn==false){
							extraIsOn=true;
							offsetOrOther=0;
							startMediaTime=(int)(MyCanvas.TotalTime*MyCanvas.StartY/MyCanvas.TotalLength);
						}
					}
					else{//不是extra
						if(extraIsOn==true){
							extraIsOn=false;//取消记忆状态
						}
					}
					if(extraIsOn==true){//re-calcuate new y
						curMediaTime=(int)(MyCanvas.TotalTime*MyCanvas.StartY/MyCanvas.TotalLength);
						if(curMediaTime!=startMediaTime){//re-calcuate new y	
							progress=(float)(curMediaTime-startMediaTime)/(MediaTime-startMediaTime);
							for(int i=0;i<MyCanvas.timeSegment.length;i++){
								if(progress>=MyCanvas.timeSegment[i][0] && progress<MyCanvas.timeSegment[i][1]){
									if(MyCanvas.timeSegment[i][2]==0){//是自由移动段
										offsetOrOther=(MediaTime-curMediaTime)/bili;
									}else{
										offsetOrOther=(curMediaTime-startMediaTime)*MyCanvas.TotalLength/MyCanvas.TotalTime * -(1-MyCanvas.timeSegment[i][2]);//负
										bili=(MediaTime-curMediaTime)/offsetOrOther;//正
									}
									break;
								}
							}
							tempY+=offsetOrOther;
							tempEndY+=offsetOrOther;
						}
					}
				}
			}else{
				tempY=MyCanvas.StartY+y;
				tempEndY=MyCanvas.StartY+endy;
			}
			// The tail has a later time and therefore sits higher, so this test is true only when
			// the whole span from tail to head is off screen.
			if(!(tempEndY>midlet.SH || tempY+MyCanvas.noteH[type]<0)){//在显示范围
				MyCanvas.paint.setColor(0xffffffff);
				// Bar joining the centres of tail and head, drawn before both bitmaps so they
				// appear on top of it.
				g.drawRect(x-10,tempEndY+MyCanvas.noteH[type]/2,x+10,tempY+MyCanvas.noteH[type]/2, MyCanvas.paint);
				if(SelectedIndex==1)
					g.drawBitmap(MyCanvas.noteBmp[type+2],x-MyCanvas.noteW[type]/2,tempY,null);//paint
				else
					g.drawBitmap(MyCanvas.noteBmp[type],x-MyCanvas.noteW[type]/2,tempY,null);//paint
				if(SelectedIndex==2)
					g.drawBitmap(MyCanvas.noteBmp[type+2],x-MyCanvas.noteW[type]/2,tempEndY,null);//paint
				else
					g.drawBitmap(MyCanvas.noteBmp[type],x-MyCanvas.noteW[type]/2,tempEndY,null);//paint
			}else{
				return false;
			}
		}
		else if(other==-1){
			tempY=MyCanvas.StartY+y;
			// The tail is pinned to the judgement line, no speed shift is applied and no selection
			// highlight is drawn.
			tempEndY=MyCanvas.OY-MyCanvas.noteH[type]/2;
			
			if(!(tempEndY>midlet.SH || tempY+MyCanvas.noteH[type]<0)){//在显示范围
				Paint barPaint = new Paint();
				barPaint.setColor(0xffffffff);
				g.drawRect(x-10,tempEndY+MyCanvas.noteH[type]/2,x+10,tempY+MyCanvas.noteH[type]/2, barPaint);
				g.drawBitmap(MyCanvas.noteBmp[type],x-MyCanvas.noteW[type]/2,tempY,null);
				g.drawBitmap(MyCanvas.noteBmp[type],x-MyCanvas.noteW[type]/2,tempEndY,null);
			}else{
				return false;
			}
		}

		if (effID != 0) {
			// effID counts from 1, and the effect is drawn at the head position.
			g.drawBitmap(MyCanvas.texiao[effID-1], x-MyCanvas.noteW[type]/2, tempY, null);
		}
		return true;
	}
	public boolean CheckColl(int px,float py){//x,y坐标
		// Divides the screen width into three equal columns: with SW 480, px 200 gives 600/480 =
		// 1, so track 1.
		if(px*3/midlet.SW==trackID){//在轨道上
			if(other==0){
				// The hit test uses the unshifted position, not the speed-shifted tempY that Paint
				// draws; notes with other -1 never match.
				if(py>=MyCanvas.StartY+y && py<=(MyCanvas.StartY+y+MyCanvas.noteH[type])){//当y在音符内
					select();
					return true;
				}
			}else if(other==1){
				// The head is tested first, so where head and tail overlap the head is selected.
				if(py>=MyCanvas.StartY+y && py<=(MyCanvas.StartY+y+MyCanvas.noteH[type])){//当y在音符头内
					SelectedIndex=1;
					return true;
				}
				if(py>=MyCanvas.StartY+endy && py<=(MyCanvas.StartY+endy+MyCanvas.noteH[type])){//当y在音符尾内
					SelectedIndex=2;
					return true;
				}
			}
		}
		return false;
	}
	
	private void select(){
		SelectedIndex=1;
	}
	public void unSelect(){
		SelectedIndex=0;
	}
	
	public void modifyY(){
		if(other==1){
			y=-MyCanvas.TotalLength*MediaTime/MyCanvas.TotalTime+MyCanvas.OY-MyCanvas.noteH[type]/2;
			endy=-MyCanvas.TotalLength*endMediaTime/MyCanvas.TotalTime+MyCanvas.OY-MyCanvas.noteH[type]/2;
		}else{
			y=-MyCanvas.TotalLength*MediaTime/MyCanvas.TotalTime+MyCanvas.OY-MyCanvas.noteH[type]/2;
		}	
	}
	
	public void modifyMediaTime(float offset){
		if(other==0){
			y+=offset;
			// Inverse of the constructor formula: if -(y - OY + noteH/2) comes to 250 with
			// TotalTime 10000 and TotalLength 1000, MediaTime becomes 2500.
			MediaTime = (int)(-(y-MyCanvas.OY+MyCanvas.noteH[type]/2) * MyCanvas.TotalTime/MyCanvas.TotalLength);
		}else if(other==1){
			// Only the selected end moves; with nothing selected the call changes nothing.
			if(SelectedIndex==1){
				y+=offset;
				MediaTime=(int)(-(y-MyCanvas.OY+MyCanvas.noteH[type]/2) * MyCanvas.TotalTime/MyCanvas.TotalLength);	
			}else if(SelectedIndex==2){
				endy+=offset;
				endMediaTime=(int)(-(endy-MyCanvas.OY+MyCanvas.noteH[type]/2) * MyCanvas.TotalTime/MyCanvas.TotalLength);	
			}
		}
	}
	
	public void changeTrack(int offset){
		trackID+=offset;
		// Clamps to the three tracks 0 to 2, so moving track 2 by +1 leaves it on 2.
		if(trackID>2)
			trackID=2;
		else if(trackID<0)
			trackID=0;
		x=MyCanvas.pointO[trackID]+4;
	}
	
	public void changeType(int tp){
		type=tp;
	}
	
	public void changeEffID(int id){
		effID=id;
	}
	
	public void changeOther(int o){
		other=o;
		if(other==1){
			// The new tail starts at the current scroll position, at the current playback time.
			endMediaTime=(int)(MyCanvas.TotalTime*MyCanvas.StartY/MyCanvas.TotalLength);
			endy=-MyCanvas.StartY+MyCanvas.OY-MyCanvas.noteH[type]/2;
		}
	}
}
