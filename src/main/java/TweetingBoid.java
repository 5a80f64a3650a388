/*
 * Runs the flock: a timer calls next every 50 ms to step every TweetObj, request a redraw, drop
 * objects whose exist flag is cleared, and refresh the highlighted object. Tweets become objects
 * through set, one per screen name and at most 500. hate starts a three second scare whose radius
 * grows from 0 to 100.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Updates and draws every 50 ms on a Timer thread. TweetObj reads its static fields. The stream
 * thread adds through set and the display thread reads objs, so objs is a copy-on-write list.
 */
public class TweetingBoid {
	static long life_thresh = 20*60*1000;	// 20min
	static int width, height;
	static final double thr_dis0 = 0.5, thr_dis1 = 1, thr_dis2 = 11, thr_dis3 = 12;
	boolean inProc = false;
	static final int xN = 1;	// display scale: 1/xN
	static int hate_x = 0, hate_y = 0;
	static long hate_limit = 0;
	static int hate_range;
	int nobj = 0;
	List<TweetObj> objs = new CopyOnWriteArrayList <TweetObj> ();
	TweetObj obj_select;
	long lim_sel;
	static Random rnd;
	Timer timer;
	paintTask task;
	TweetingBoid(int width, int height){
		// These are static, so the last constructed instance sets the area every TweetObj uses.
		this.width = width / xN;
		this.height = height / xN;
		rnd = new Random();
		timer = new Timer();
		task = new paintTask(this);
		timer.schedule(task, 50, 50);
	}
	boolean isJapanese(String text){
		Pattern p = Pattern.compile("([\\p{InHiragana}\\p{InKatakana}])");
		Matcher m = p.matcher(text);
		return m.find();
	}
	public synchronized void set(String screen_name, String text){
		// set and next are synchronized, so a tweet waits for an update to end and inProc is
		// false here.
		if(inProc) return;
		if(!isJapanese(text)) return;
		for(TweetObj obj : objs){
			if(obj.screen_name.equals(screen_name)){
				if(inProc) return;
				obj.refresh(text);
				return;
			}
		}
		if(inProc) return;
		objs.add(new TweetObj(screen_name,text));
		// One object is added per call, so the size peaks at 501. Sorting newest life_limit first
		// puts the oldest at index 500, which is removed.
		if(objs.size()>500){
			// keep the 500 objects with the latest life_limit
			Collections.sort(objs, new Comparator<TweetObj>(){
				@Override
				public int compare(TweetObj o1,TweetObj o2){
					double val1 = o1.life_limit;
					double val2 = o2.life_limit;
					if( val1==val2 )return 0;
					else return val1>val2? -1:1;
				}
			});
			objs.remove(500);
		}
	}
	public synchronized TweetObj random_selection(boolean force_change){
		int rndi;
		int cnt = 0;
		if(objs.size()==0) obj_select = null;
		if(objs.size()==1) obj_select = objs.get(0);
		// The pick changes only when forced or after the 15 s hold. Up to 21 draws seek a live
		// object other than the current one; after that, the last draw is taken.
		if(objs.size()>1 && (force_change || lim_sel < System.currentTimeMillis())){
			rndi = rnd.nextInt(objs.size());
			while(!objs.get(rndi).alive || objs.get(rndi)==obj_select){
				rndi = rnd.nextInt(objs.size());
				if(++cnt > 20) break;
			}
			obj_select = objs.get(rndi);
			lim_sel = System.currentTimeMillis()+15000;
		}
		return obj_select;
	}
	public TweetObj random_selection(int x, int y){
		ArrayList<TweetObj> tobjs = new ArrayList<TweetObj>();
		for(TweetObj o : objs){
			double dis2 = (x-o.x)*(x-o.x) + (y-o.y)*(y-o.y);
			// 2500 is 50 squared, so only objects within 50 units of the point are candidates.
			if(dis2 < 2500) tobjs.add(o);
		}
		int rndi;
		int cnt = 0;
		if(tobjs.size()==0) obj_select = null;
		if(tobjs.size()==1) obj_select = tobjs.get(0);
		if(tobjs.size()>1){
			rndi = rnd.nextInt(tobjs.size());
			while(!tobjs.get(rndi).alive || tobjs.get(rndi)==obj_select){
				rndi = rnd.nextInt(tobjs.size());
				if(++cnt > 20) break;
			}
			obj_select = tobjs.get(rndi);
			lim_sel = System.currentTimeMillis()+15000;
		}
		return obj_select;
	}
	public synchronized void next(){
		// At the hate call 3000 ms remain and this is 0; 1500 ms later it is 50, and from 3000 ms
		// on it stays 100, as it does before any hate.
		hate_range = Math.min(Math.max(0, (int)((1-(double)(hate_limit - System.currentTimeMillis())/3000.)*100)), 100);
		move();
		draw();
		for(int i=objs.size()-1; i>=0; i--)
			if(!objs.get(i).exist)objs.remove(i);
		random_selection(false);
	}
	public void move(){
		try{
			inProc = true;
			// All pre sums are built before any object moves, so each reacts to the same
			// positions.
			for(TweetObj obj1 : objs){
				obj1.preinit();
				for(TweetObj obj2 : objs){
					if(obj1==obj2) continue;
					obj1.pre(obj2);
					if(obj1.fix) break;
				}
			}
			for(TweetObj obj : objs) obj.move();
			inProc = false;
		}catch(Exception e){inProc = false;}
	}
	public void draw(){
		if(test_runner.getInstance()==null) System.exit(0);
		// The instance is checked again inside, because the queued runnable runs later.
		test_runner.getInstance().display.asyncExec(new Runnable(){
			@Override
			public void run() {
				if(test_runner.getInstance()==null) System.exit(0);
				test_runner.getInstance().draw();
			}
		});
	}
	public void hate(int x, int y){
		hate_x=x; hate_y=y;
		hate_limit = System.currentTimeMillis() + 3000;
	}
}
