/*
 * Models one flocking object per screen name, which enters at a random edge and lives for
 * TweetingBoid.life_thresh after its last tweet. Each tick the owner calls preinit, then pre for
 * every other object to sum neighbour influences, then move. move turns the sums into a velocity
 * in spd_limit and advances the position. Tuning values come from TweetingBoid's static fields.
 */
import java.util.Random;

class TweetObj{		// posterオブジェクト
	long life_limit;
	int count;
	boolean alive = false, exist = false;
	double x,px,y,py,vx,vy,ivnorm,rest_life;
	int rand;
	String screen_name, text;
	double lim_spd = 3.0;
	int ac,vc,at;	// 周辺のステータス
	double acp_x,acp_y,atp_x,atp_y,vp_x,vp_y;
	boolean fix = false;
	Random rnd;
	TweetObj(String screen_name, String text){
		this.screen_name = screen_name;
		this.text = text;
		life_limit = System.currentTimeMillis()+TweetingBoid.life_thresh;
		alive = true; exist = true;
		rnd = new Random();
		// 0 is the left edge, 1 right, 2 top and 3 bottom; the velocity points straight inward at
		// lim_spd.
		switch(rnd.nextInt(4)){
		case 0:x=0; y=rnd.nextDouble()*TweetingBoid.height; vx=lim_spd; vy=0; break;
		case 1:x= TweetingBoid.width; y=rnd.nextDouble()*TweetingBoid.height; vx=-lim_spd; vy=0; break;
		case 2:x=rnd.nextDouble()* TweetingBoid.width; y=0; vx=0; vy=lim_spd; break;
		case 3:x=rnd.nextDouble()* TweetingBoid.width; y= TweetingBoid.height; vx=0; vy=-lim_spd; break;
		}
		count = 1;
	}
	public void refresh(String text){
		this.text = text;
		life_limit = System.currentTimeMillis()+TweetingBoid.life_thresh;
		alive = true; exist = true;
		count++;
	}
	public void preinit(){
		at=0; vc=0; ac=0; vp_y=0; vp_x=0; atp_y=0; atp_x=0; acp_y=0; acp_x=0;
		fix = false;
	}
	public void pre(TweetObj obj){
		double dx = x-obj.x, dy = y-obj.y;
		// A cheap box test comes first. Neighbours more than thr_dis3 away on either axis are ignored.
		if(dx < -TweetingBoid.thr_dis3 || TweetingBoid.thr_dis3 < dx) return;
		if(dy < -TweetingBoid.thr_dis3 || TweetingBoid.thr_dis3 < dy) return;
		double dis = Math.sqrt(dx*dx + dy*dy);
		// Under 0.5 a random heading replaces the velocity and fix ends the caller's scan. Under 1
		// the away unit vector is summed, under 11 the neighbour's unit velocity from its last
		// ivnorm, and under 12 the away vector again, later subtracted to attract.
		if(dis < TweetingBoid.thr_dis0){ double rad = 2*Math.PI*rnd.nextDouble(); vx=lim_spd*Math.cos(rad); vy=lim_spd*Math.sin(rad); fix = true; }
		else if(dis < TweetingBoid.thr_dis1){ double d = 1/dis; acp_x+=dx*d; acp_y+=dy*d; ac++; }
		else if(dis < TweetingBoid.thr_dis2){ vp_x+= obj.vx*obj.ivnorm; vp_y+=obj.vy*obj.ivnorm; vc++; }
		else if(dis < TweetingBoid.thr_dis3){ double d = 1/dis; atp_x+=dx*d; atp_y+=dy*d; at++; }
	}
	void spd_limit(){
		if(alive){
			double haterange = 100000;
			double tvx = x-TweetingBoid.hate_x, tvy = y-TweetingBoid.hate_y;
			if(TweetingBoid.hate_limit > System.currentTimeMillis())
				haterange = tvx*tvx + tvy*tvy;
			// Outside the scare window haterange stays 100000, above the largest threshold 100*100
			// = 10000, so flocking runs; inside it an object near the scare point flees along tvx,
			// tvy.
			if(haterange > TweetingBoid.hate_range*TweetingBoid.hate_range){
				boolean chgv = false;
				if(ac>0){ vx+=acp_x/ac; vy+=acp_y/ac; chgv=true;}
				if(at>0){ vx-=atp_x/at; vy-=atp_y/at; chgv=true;}
				if(vc>0){ vx+=vp_x/vc; vy+=vp_y/vc; chgv=true;}
				if(!chgv){ vx += (TweetingBoid.rnd.nextDouble()-0.5)/2; vy += (TweetingBoid.rnd.nextDouble()-0.5)/2; }
			}
			else{ vx=tvx; vy=tvy; }
		}
		rest_life = Math.max(0, (double)(life_limit - System.currentTimeMillis()) / (double)TweetingBoid.life_thresh);
		// A new object has rest_life near 1 and count 1, so lim = min(3, 3.9) * 0.98 = 2.94;
		// expired, lim is 0.9 times that factor, which bottoms out at 0.5 from count 25.
		double lim = Math.min(lim_spd, lim_spd*(rest_life+0.3)) * (1-Math.min(count*0.02,0.5));
		double norm = Math.sqrt(vx*vx + vy*vy);
		if(norm > lim){
			double r = lim/norm; vx *= r; vy *= r; norm = lim;
		}
		ivnorm = 1/norm;
	}
	public void move() {
		spd_limit();
		double tx = x+vx, ty = y+vy;
		alive = (System.currentTimeMillis() < life_limit);
		// With the 20 minute life_thresh this is four minutes after expiry; until then the object
		// no longer bounces and may drift out.
		if((System.currentTimeMillis() - life_limit) > TweetingBoid.life_thresh*0.2)
			exist = false;
		if(alive){
			if(tx<0){vx=-vx; tx = -tx; exist &= alive;}
			if(tx> TweetingBoid.width){vx=-vx; tx = 2* TweetingBoid.width-tx; exist &= alive;}
			if(ty<0){vy=-vy; ty = -ty; exist &= alive;}
			if(ty> TweetingBoid.height){vy=-vy; ty = 2* TweetingBoid.height-ty; exist &= alive;}
		}
		px=x; py=y;
		x=tx; y=ty;
	}
}
