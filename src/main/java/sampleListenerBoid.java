import twitter4j.StatusDeletionNotice;
import twitter4j.StatusListener;
import twitter4j.Status;

/**
 * A school that takes its statuses from a stream: each status becomes or refreshes a fish.
 */
public class sampleListenerBoid extends TweetingBoid implements StatusListener {
	sampleListenerBoid(int width, int height){
		super(width, height);
	}
	public void onStatus(Status status){
		set(status.getUser().getScreenName(), status.getText());
	}
	public void onException(Exception ex){
		ex.printStackTrace();
	}
	public void onDeletionNotice(StatusDeletionNotice notice){}
	public void onTrackLimitationNotice(int numberOfLimitedStatuses){}
	public void onScrubGeo(long userId, long upToStatusId){}
}
