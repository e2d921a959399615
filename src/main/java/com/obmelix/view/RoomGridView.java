/*
 * Shows rooms as a grid of cells with name, user count and icon, and opens RoomActivity with the
 * room's id and address when a cell is tapped. bindData wraps the array in RoomAdapter, and
 * getView takes icons from a static memory cache. On a miss, LoadPicThread calls getUrlImage,
 * which reads or downloads the file under the activity's files directory, then sets the bitmap on
 * the activity's UI thread. setActivity must run before any cell is built, because inflation, the
 * cache path and the click handler all use the activity.
 */
package com.obmelix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelix.RoomActivity;
import com.obmelix.model.Room;
import com.talrator.jjcj.R;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RoomGridView extends GridView {
	private boolean wrapContent=false;
	private Activity activity;
	/**
	 * Shared by every instance and keyed by the room's icon name, and written by the download
	 * threads. A failed load stores the fallback icon, so that name is not downloaded again.
	 */
	private static final Map<String, Bitmap> roomIconCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Decoded from a drawable resource by the attribute-set constructor and shared by all
	 * instances; shown for rooms with no icon name and cached in place of icons that fail to load.
	 */
	private static Bitmap roomFaildIcon;
	private Handler handler;
    /**
     * Serves the room array bound in bindData; a null array gives an empty grid.
     */
    class RoomAdapter extends BaseAdapter{
    	private Room[] rooms;
    	public RoomAdapter(Room[] rooms){
    		this.rooms=rooms;
    	}
    	@Override
    	public int getCount() {
    		return rooms==null?0:rooms.length;
    	}

    	@Override
    	public Object getItem(int position) {
    		return rooms[position];
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override
    	public View getView(int position, View itemView, ViewGroup parent) {
    		// A recycled cell keeps its old views; name, count and tags are reset below, while the
    		// icon changes only once a bitmap is known.
    		if(itemView==null)
    			itemView=activity.getLayoutInflater().inflate(R.layout.hall_page_grid_item, parent,false);
		    Room r=(Room) getItem(position);
		    TextView nameView = (TextView) itemView.findViewById(R.id.room_item_name);
		    nameView.setText(r.name);
		    TextView usercount=(TextView) itemView.findViewById(R.id.room_item_usercount);
		    usercount.setText(String.valueOf(r.userCount));
		    // The click listener reads the Room back from this tag rather than from the position.
		    itemView.setTag(r);
		    ImageView iconview=(ImageView) itemView.findViewById(R.id.room_item_icon);
		    // LoadPicThread compares this tag with its icon name before setting the bitmap, so a
		    // recycled cell is not given an older room's icon.
		    iconview.setTag(r.icon);
		    Bitmap bitmap=roomIconCache.get(r.icon);
		    // On a cache miss, an empty icon name shows the fallback at once. Any other name
		    // starts one download thread, which sets the icon when it finishes, unless the cell
		    // shows another room by then.
		    if(bitmap==null){
			    if(TextUtils.isEmpty(r.icon))
			    	iconview.setImageBitmap(roomFaildIcon);
			    else
		    		new LoadPicThread(r.icon,iconview).start();
		    }else{
		    	iconview.setImageBitmap(bitmap);	
		    }
		    return itemView;
    	}
    	
    }
	public RoomGridView(Context context) {
		super(context);
	}
	public RoomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		roomFaildIcon=BitmapFactory.decodeResource(getResources(), R.drawable.room_faild_icon);
	}
	public void setWrapContent(boolean wrapContent){
		this.wrapContent=wrapContent;
	}

	/**
	 * Besides keeping the activity, this fixes the icon cache directory used by getUrlImage.
	 */
	public void setActivity(Activity activity) {
		this.activity=activity;
		cachePath=activity.getFilesDir().getAbsolutePath();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// when wrapping content, measure with an unbounded height so all rows are laid out
		super.onMeasure(widthMeasureSpec,wrapContent?MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>> 2, MeasureSpec.AT_MOST): heightMeasureSpec);
	}


private String cachePath;

/**
 * Runs on a download thread. Any exception, including a name such as "../x.png" that resolves
 * outside the cache directory or a failed download, is caught, and the fallback icon is both
 * cached and returned.
 */
public Bitmap getUrlImage(String pic) {
	Bitmap bitmap = null;
	try {
		String fileName=cachePath+File.separator+pic;
		File file = new File(fileName);
		if (!isInsideDir(new File(String.valueOf(cachePath)), file))
			throw new IOException("icon path outside cache directory: " + pic);
		if (!file.exists()) {
			ViewHelper.download(new URL("http://images.example:8081/" + pic), file);
		}			
		bitmap = BitmapFactory.decodeFile(fileName);
		roomIconCache.put(pic, bitmap);
	} catch (Exception e) {
		e.printStackTrace();
		bitmap=roomFaildIcon;
		roomIconCache.put(pic, bitmap);
	}
	return bitmap;
}

/**
 * Compares canonical paths with a trailing separator on the base, so with base /data/files the
 * path /data/files2/a fails while /data/files/a passes.
 */
private static boolean isInsideDir(File base, File file) throws IOException {
	String basePath = base.getCanonicalPath();
	String filePath = file.getCanonicalPath();
	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
	return filePath.startsWith(prefix);
}

class LoadPicThread extends Thread{

	private final String url;
	private final ImageView view;
	public LoadPicThread(String picurl, ImageView view) {
		url=picurl;
		this.view=view;
	}

	@Override
	public void run() {
		final Bitmap pic = getUrlImage(url);
		// The ImageView is only touched on the UI thread, so the result is handed over there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (url.equals(view.getTag()))
					view.setImageBitmap(pic);
			}
		});
	}
	
}

/**
 * Each call installs a new adapter and the same click listener.
 */
public void bindData(Room[] rooms) {
	RoomAdapter adapter=new RoomAdapter(rooms);
	this.setAdapter(adapter);
	this.setOnItemClickListener(roomItemClicker);
	
}

AdapterView.OnItemClickListener roomItemClicker=new AdapterView.OnItemClickListener() {

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
	    Room r=(Room) view.getTag();
 	   	Intent intent = new Intent();
 	   	intent.putExtra("roomid", r.id);
 	   	intent.putExtra("addr",r.addr);
 	   	intent.setClass(activity, RoomActivity.class);
         activity.startActivityForResult(intent, 0);
	}
};


}
