import java.util.LinkedList;

import twitter4j.DirectMessage;
import twitter4j.Status;
import twitter4j.User;
import twitter4j.UserList;
import twitter4j.UserStreamListener;

/**
 * The school of the user stream. It also counts the statuses that arrive.
 */
public class userListenerBoid extends sampleListenerBoid implements UserStreamListener {
	static final long count_span = 10*60*1000;	// 10min
	LinkedList<Long> arrivals = new LinkedList<Long>();
	userListenerBoid(int width, int height){
		super(width, height);
	}
	public void onStatus(Status status){
		synchronized(arrivals){ arrivals.add(System.currentTimeMillis()); }
		super.onStatus(status);
	}
	// statuses per minute over the last ten minutes
	public double twt_per_min(){
		synchronized(arrivals){
			while(!arrivals.isEmpty() && arrivals.getFirst() < System.currentTimeMillis() - count_span)
				arrivals.removeFirst();
			return arrivals.size() / 10.0;
		}
	}
	public void onDeletionNotice(long directMessageId, long userId){}
	public void onFriendList(long[] friendIds){}
	public void onFavorite(User source, User target, Status favoritedStatus){}
	public void onUnfavorite(User source, User target, Status unfavoritedStatus){}
	public void onFollow(User source, User followedUser){}
	public void onRetweet(User source, User target, Status retweetedStatus){}
	public void onDirectMessage(DirectMessage directMessage){}
	public void onUserListMemberAddition(User addedMember, User listOwner, UserList list){}
	public void onUserListMemberDeletion(User deletedMember, User listOwner, UserList list){}
	public void onUserListSubscription(User subscriber, User listOwner, UserList list){}
	public void onUserListUnsubscription(User subscriber, User listOwner, UserList list){}
	public void onUserListCreation(User listOwner, UserList list){}
	public void onUserListUpdate(User listOwner, UserList list){}
	public void onUserListDeletion(User listOwner, UserList list){}
	public void onUserProfileUpdate(User updatedUser){}
	public void onBlock(User source, User blockedUser){}
	public void onUnblock(User source, User unblockedUser){}
}
