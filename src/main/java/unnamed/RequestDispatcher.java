package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class RequestDispatcher implements Runnable{

	private LocationTracker cache;
	private Thread myThread;
	private Vector queue;
	private Vector pendingIds;
	private AppContext handler;
	private int lastRequestId;
	private boolean paused;
	private int currentId;
	private VideoCapture settings;

	public final LocationTracker getCache() {
		if(cache==null){
			cache = new LocationTracker();
		}
		return cache;
	}

	public static RequestHandle createHandle(HandleOwner owner,int index,HandleCallback callback,boolean flag){
		return new RequestHandle(owner,index,callback,flag);
	}

	public final VideoCapture getSettings() {
		if(settings==null){
			settings = new VideoCapture();
		}
		return settings;
	}

	public RequestDispatcher(AppContext h){
		handler = h;
		paused = false;
		queue = new Vector();
		pendingIds = new Vector();
		lastRequestId = 0;
		myThread = new Thread(this);
		myThread.start();
	}
	public final void run(){

		do{
			// An empty queue parks the thread until enqueue calls notify. The size is checked
			// outside the monitor, so a task added between the check and wait is only seen at the
			// next notify.
			if(this.queue.size()==0){
                                try {
                                    synchronized (this) {
                                        this.wait();
                                    }
                                } catch (InterruptedException e) {
                                    System.out.println("error in  -run");
                                }
			}
			// Rechecked after waking, since an interrupt or a cancellation by removeQueued can
			// leave the queue empty again.
			if(queue.size()>0){
				AbstractRpcTask task = (AbstractRpcTask)queue.elementAt(0);
				// answer from the handler's cache when possible, otherwise pass the task on
				switch(task.getState()){
				// A cache hit answers the listener on this dispatcher thread and the task is never
				// enqueued on the handler's settings.
				case 1:{
					Object cached = handler.getCache().get(task.getMessage());
					if(cached!=null){
						task.getListener().onResult(cached);
					}else{
						handler.getSettings().enqueue(task);
					}
				}
				break;
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:{
					Object cached = handler.getCache().get(task.getCode());
					if(cached!=null){
						task.getListener().onResult(cached);
					}else{
						handler.getSettings().enqueue(task);
					}
				}
				break;
				// A task whose state was never set in range ends here with a ServiceException as
				// its result.
				default:{
					task.getListener().onResult(new ServiceException("No the MessageHandlerType"));
				}
				break;
				}
			}
			// Removes the element at index 0 whether or not it is still the task just dispatched;
			// if removeQueued already took that task out, the next queued task is dropped
			// unhandled.
			synchronized (this) {
				if(queue.size()>0)queue.removeElementAt(0);
			}

		}while(true);
	}
	/**
	 * The only place tasks are added; notify wakes the run loop if it is waiting on this monitor.
	 */
	private synchronized void enqueue(AbstractRpcTask task){
		queue.addElement(task);
		notify();
	}
	/**
	 * Every request method follows the same pattern: bump lastRequestId, build a task carrying
	 * that id, set its dispatch state, enqueue it and return the id. The id is what cancelAndCheck
	 * takes. lastRequestId is incremented without synchronization, so calls from several threads
	 * can share an id.
	 */
	public final int requestLoginWithPassword(String email_address,String password,ResultListener list){
		lastRequestId++;
		LoginTask2 task = new LoginTask2(email_address,password,this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int requestRegistration(String name,String email,String password,ResultListener list){
		lastRequestId++;
		RegisterTask task = new RegisterTask(name,email,password,this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchAuth(String name,String mail,ResultListener list){
		lastRequestId++;
		FetchAuthTask task = new FetchAuthTask(name,mail,this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int verifyCode(ResultListener list){
		lastRequestId++;
		VerifyCodeTask task = new VerifyCodeTask(this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int sendSms(String sphone,String phone,ResultListener list){
		lastRequestId++;
		SmsSender task = new SmsSender(sphone,phone,this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int registerUser(KeyValue body,ResultListener list){
		lastRequestId++;
		RegisterUserTask task = new RegisterUserTask(body,this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int login(String email,ResultListener list){
		lastRequestId++;
		LoginTask task = new LoginTask(email,this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchCaptcha(ResultListener list){
		lastRequestId++;
		CaptchaFetcher task = new CaptchaFetcher(this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int setPassword(long ID,String password,ResultListener list){
		lastRequestId++;
		SetPasswordTask task = new SetPasswordTask(ID,password,this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int requestPasswordReminder(String body,ResultListener list){
		lastRequestId++;
		PasswordReminderTask task = new PasswordReminderTask(body,this,lastRequestId,list);
		task.setState(8);
		enqueue(task);
		return lastRequestId;
	}
	public final int inviteByEmail(Vector addresses,ResultListener list){
		lastRequestId++;
		InviteEmailTask task = new InviteEmailTask(addresses,this,lastRequestId,list);
		task.setState(8);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchConfig(ResultListener list){
		lastRequestId++;
		ConfigFetchTask task = new ConfigFetchTask(this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	public final int download(String url,ResultListener list){
		lastRequestId++;
		ByteDownloadTask task = new ByteDownloadTask(url,this, lastRequestId, list);
		task.setMessage(url);
		// State 1 makes the run loop use the message, set to the URL just above, as the cache key,
		// so a second download of the same URL can be answered from the cache.
		task.setState(1);
		enqueue(task);
		return lastRequestId;
	}
	public final int createPlace(long user,String tagString,String origionalName,String HTTP_ACCEPT,
			byte[] imageByte,boolean isGis,String title,String place_description,ResultListener list){
		lastRequestId++;
		PlaceCreator task = new PlaceCreator(user,tagString,imageByte,origionalName,HTTP_ACCEPT,isGis,title,place_description, this, lastRequestId, list);
		task.setState(2);
		// Sets the code used as the cache key in states 2 to 12; here the code is the user id.
		task.setStateAndCode(2, user);
		enqueue(task);
		return lastRequestId;
	}
	public final int getEvents(long userId,int events_index,int pageIndex,boolean onlyNew,boolean onlyFavourite,UserPosition my,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		if(onlyFavourite){
			// Both branches pass 10 for the second argument in place of events_index.
			task = new EventListTask(userId, 10, pageIndex, onlyNew,my, this, lastRequestId, list);
		}else{
			task = new GetEventsTask(userId, 10, pageIndex, onlyNew, this, lastRequestId, list);
		}
		task.setState(5);
		task.setStateAndCode(5, userId);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchAdInfo(UserPosition l,ResultListener list){
		lastRequestId++;
		FetchAdInfoTask task = new FetchAdInfoTask(l,this,lastRequestId,list);
		task.setState(6);
		enqueue(task);
		return lastRequestId;
	}

	public final int remoteSearch(String userid,String searchName,String authority,String display,String display1,double east,double west,String search_type,
			String category,int tab,int pageIndex,boolean onlyfavour,UserPosition my,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		if(onlyfavour){
			// The page size 10 is fixed in both branches; tab is not passed to either task.
			task = new RemoteSearchTask(userid,searchName,authority,display,display1,east,west,search_type,category,10,pageIndex, my,this, lastRequestId, list);
		}else{
			task = new SearchTask(userid,searchName,authority,display,display1,east,west,search_type,category,10,pageIndex,this, lastRequestId, list);
		}
		task.setState(6);
		enqueue(task);
		return lastRequestId;
	}
	public final int searchUsers(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,String searchName,String category,boolean onlyfavour,UserPosition my,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		if(onlyfavour){
			task = new SearchUsersTask(tab,pageIndex,s_userid,before,filtertype,searchName,category,my,this,lastRequestId,list);
		}else{
			task = new UserSearchTask(tab,pageIndex,s_userid,before,filtertype,searchName,category,this,lastRequestId,list);
		}
		task.setState(6);
		enqueue(task);
		return lastRequestId;
	}
	public final int searchPlaces(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,boolean onlyfavour,UserPosition my,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		if(onlyfavour){
			task = new SearchPlacesTask(tab, pageIndex, s_userid, before, filtertype, my, this, lastRequestId, list);
		}else{
			task = new PlaceSearchTask(tab,pageIndex, s_userid, before, filtertype, this, lastRequestId, list);
		}
		task.setState(6);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchTagList(ResultListener list){
		lastRequestId++;
		FetchTagListTask task = new FetchTagListTask(this,lastRequestId,list);
		task.setState(6);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchThumbnail(long userId,String path,ResultListener list){
		lastRequestId++;
		ThumbnailFetchTask task = new ThumbnailFetchTask(userId,path,this,lastRequestId,list);
		task.setState(7);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchPlace(long placeId,ResultListener list){
		lastRequestId++;
		PlaceFetchTask task = new PlaceFetchTask(placeId,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchPlaceRating(long placeId,ResultListener list){
		lastRequestId++;
		GetPlaceRatingTask task = new GetPlaceRatingTask(placeId,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int updateRating(long placeId,int nRating,ResultListener list){
		lastRequestId++;
		RatingUpdateTask task = new RatingUpdateTask(placeId,nRating,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchPlaceComments(long placeId,int pageIndex,int pagesize,ResultListener list){
		lastRequestId++;
		// The fixed 10 is passed where pageIndex would go, and pageIndex itself is not used.
		PlaceCommentsTask task = new PlaceCommentsTask(placeId,10,pagesize,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int addComment2(long target,String comment,ResultListener list){
		lastRequestId++;
		AddCommentTask2 task = new AddCommentTask2(target,comment,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchNearestPlaces(int pageIndex,int pagesize,GeoLocation xy,ResultListener list){
		lastRequestId++;
		// pagesize is not used; 0 is passed in its place.
		NearestPlacesTask task = new NearestPlacesTask(pageIndex,0, xy, this, lastRequestId, list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchLocation(GeoLocation location,ResultListener list){
		lastRequestId++;
		LocationTask task = new LocationTask(location,this, lastRequestId, list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int deletePlace(long place,long userId,ResultListener list){
		lastRequestId++;
		DeletePlaceTask task = new DeletePlaceTask(place,userId,this, lastRequestId, list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int deleteMedia(long placeId,Vector items,ResultListener list){
		lastRequestId++;
		MediaDeleteTask task = new MediaDeleteTask(placeId,items,this, lastRequestId, list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int setTitle(long userId,long placeId,String title,ResultListener list){
		lastRequestId++;
		SetTitleTask task = new SetTitleTask(userId,placeId,title,this, lastRequestId, list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int setPlaceUrl(long userId,long placeId,String url,ResultListener list){
		lastRequestId++;
		PlaceUrlTask task = new PlaceUrlTask(userId,placeId,url,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int setAddress(long userId,long placeId,String address,ResultListener list){
		lastRequestId++;
		SetAddressTask task = new SetAddressTask(userId,placeId,address,this, lastRequestId, list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int uploadMedia(long userId,Hashtable params,ResultListener list){
		lastRequestId++;
		MediaUploadTask task = new MediaUploadTask(userId,params,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int setPlaceDescription(long userId,long placeId,String caption,ResultListener list){
		lastRequestId++;
		SetPlaceDescriptionTask task = new SetPlaceDescriptionTask(userId,placeId,caption,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int setTags(long userId,long placeId,Vector tags,ResultListener list){
		lastRequestId++;
		SetTagsTask task = new SetTagsTask(userId,placeId,tags,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int getUser(long userId,ResultListener list){
		lastRequestId++;
		GetUserTask task = new GetUserTask(userId,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int getFriends(long userId,int pageIndex,int pageSize,String sortby,ResultListener list){
		lastRequestId++;
		// As in fetchPlaceComments, the second argument is fixed at 10 and pageIndex is not used.
		GetFriendsTask task = new GetFriendsTask(userId,10,pageSize,sortby,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int getFriendCount(long userId,ResultListener list){
		lastRequestId++;
		FriendCountTask task = new FriendCountTask(userId,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int getUserCommunities(long userId,ResultListener list){
		lastRequestId++;
		UserCommunitiesTask task = new UserCommunitiesTask(userId,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int getPlaceCount(long userId,ResultListener list){
		lastRequestId++;
		PlaceCountTask task = new PlaceCountTask(userId,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int addFavoritePlace(long user,long placeId,ResultListener list){
		lastRequestId++;
		AddFavoritePlaceTask task = new AddFavoritePlaceTask(user,placeId,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int addFriend(long user,long friendId,String message,ResultListener list){
		lastRequestId++;
		AddFriendTask task = new AddFriendTask(user,friendId,message,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int getCommentCount(long userID,ResultListener list){
		lastRequestId++;
		CommentCountTask task = new CommentCountTask(userID,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int getComments(long userId,int tab,int page_index,ResultListener list){
		lastRequestId++;
		// tab is not used, and 10 is passed in its second position.
		GetCommentsTask task = new GetCommentsTask(userId,10,page_index,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int addComment(long target,String comment,ResultListener list){
		lastRequestId++;
		AddCommentTask task = new AddCommentTask(target,comment,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchPlaces(long userId,int pageIndex,int pageSize,ResultListener list){
		lastRequestId++;
		PlacesFetchTask task = new PlacesFetchTask(userId,10,pageSize,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setLocation(long user,GeoLocation dest,String city,ResultListener list){
		lastRequestId++;
		SetLocationTask task = new SetLocationTask(user,dest,city, this, lastRequestId, list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchAccountImage(long userId,String path,ResultListener list){
		lastRequestId++;
		FetchAccountImageTask task = new FetchAccountImageTask(userId,path,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int isFriend(long viewerId,long ownerId,ResultListener list){
		lastRequestId++;
		IsFriendTask task = new IsFriendTask(viewerId,ownerId,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int getUserVisibility(long userId,ResultListener list){
		lastRequestId++;
		UserVisibilityTask task = new UserVisibilityTask(userId,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setDisplayName(long userId,String body,ResultListener list){
		lastRequestId++;
		SetDisplayNameTask task = new SetDisplayNameTask(userId,body,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int uploadAccountImage(long userId,byte[] body,String imageType,boolean defaultAsRemote,ResultListener list){
		lastRequestId++;
		AccountImageUploader task = new AccountImageUploader(userId,body,imageType,defaultAsRemote,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setGender(long userId,String body,ResultListener list){
		lastRequestId++;
		SetGenderTask task = new SetGenderTask(userId,body,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setBirthday(long userId,String body,ResultListener list){
		lastRequestId++;
		SetBirthdayTask task = new SetBirthdayTask(userId,body,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setRelationship(long userId,String body,ResultListener list){
		lastRequestId++;
		SetRelationshipTask task = new SetRelationshipTask(userId,body,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setDescription(long userId,String body,ResultListener list){
		lastRequestId++;
		SetDescriptionTask task = new SetDescriptionTask(userId,body,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setUrl(long userId,String url,ResultListener list){
		lastRequestId++;
		SetUrlTask task = new SetUrlTask(userId,url,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setHobbies(long userId,String body,ResultListener list){
		lastRequestId++;
		SetHobbiesJob task = new SetHobbiesJob(userId,body,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setMovies(long userId,String body,ResultListener list){
		lastRequestId++;
		SetMoviesTask task = new SetMoviesTask(userId,body,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int updateBooks(long userId,String books,ResultListener list){
		lastRequestId++;
		BooksUpdateTask task = new BooksUpdateTask(userId,books,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setMusic(long userId,String body,ResultListener list){
		lastRequestId++;
		SetMusicTask task = new SetMusicTask(userId,body,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int updateStatus(long userId,String my,ResultListener list){
		lastRequestId++;
		StatusUpdateTask task = new StatusUpdateTask(userId,my,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setPermissions(long userId,String permissions,ResultListener list){
		lastRequestId++;
		SetPermissionsTask task = new SetPermissionsTask(userId,permissions,this, lastRequestId, list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int setVisible(long userId,boolean visible,ResultListener list){
		lastRequestId++;
		SetVisibleTask task = new SetVisibleTask(userId,visible,this, lastRequestId, list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchInvitations(long userId,boolean onlyNew,UserPosition xy,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		if(onlyNew){
			task = new RpcFetchTask(userId,xy,this,lastRequestId,list);
		}else{
			task = new ReceivedInvitationsTask(userId,this,lastRequestId,list);
		}
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int replyInvitation(long inviteId,long user,String directive,ResultListener list){
		lastRequestId++;
		ReplyInvitationTask task = new ReplyInvitationTask(inviteId,user,directive,this,lastRequestId,list);
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}

	public final int fetchPoi(long id,ResultListener list){
		lastRequestId++;
		PoiFetchTask task = new PoiFetchTask(id,this,lastRequestId,list);
		task.setState(3);
		enqueue(task);
		return lastRequestId;
	}
	public final int addCommentPoi(long userId,String description,ResultListener list){
		lastRequestId++;
		AddCommentTask3 task = new AddCommentTask3(userId, description, this,lastRequestId,list);
		task.setState(3);
		enqueue(task);
		return lastRequestId;
	}
	public final int getCommentsJob(long userId,int tab,int page_index,ResultListener list){
		lastRequestId++;
		GetCommentsJob task = new GetCommentsJob(userId,10,page_index,this,lastRequestId,list);
		task.setState(3);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchRating(long userId,ResultListener list){
		lastRequestId++;
		RatingFetchTask task = new RatingFetchTask(userId,this,lastRequestId,list);
		task.setState(3);
		enqueue(task);
		return lastRequestId;
	}
	public final int setRating(long userId,int rating,ResultListener list){
		lastRequestId++;
		SetRatingTask task = new SetRatingTask(userId,rating,this,lastRequestId, list);
		task.setState(3);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchMessageList(long user,long target,String s_userid,int tab,int pageIndex,String searchName,String role,FolderFilter filter,boolean onlyNew,UserPosition my,ResultListener callback){
		lastRequestId++;
		AbstractRpcTask task;
		if(onlyNew){
			// target, tab and filter are not used: the target is fixed at 1L, the page size at 10
			// and the filter passed as null.
			task = new MessageListRequest(user,1L,s_userid,10,pageIndex,searchName,role,null,my,this,lastRequestId,callback);
		}else{
			task = new MessageListFetcher(user,1L,s_userid,10,pageIndex,searchName,role,null,this,lastRequestId,callback);
		}
		task.setState(10);
		enqueue(task);
		return lastRequestId;
	}
	public final int deleteMessages(long user,Vector msgs,ResultListener callback){
		lastRequestId++;
		DeleteMessagesTask task = new DeleteMessagesTask(user,msgs,this,lastRequestId,callback);
		task.setState(10);
		enqueue(task);
		return lastRequestId;
	}
	public final int setPlaceStatus(long code,long status,ResultListener callback){
		lastRequestId++;
		SetPlaceStatusTask task = new SetPlaceStatusTask(code,status,this,lastRequestId,callback);
		task.setState(10);
		enqueue(task);
		return lastRequestId;
	}
	public final int sendMessage(SearchRecord msg,ResultListener callback){
		lastRequestId++;
		SendMessageTask task = new SendMessageTask(msg,this,lastRequestId,callback);
		task.setState(10);
		enqueue(task);
		return lastRequestId;
	}
	public final int lookupLocation(String q,int area_count,ResultListener callback){
		lastRequestId++;
		// area_count is not used; the count passed is always 15.
		LocationLookupTask task = new LocationLookupTask(q,15,this,lastRequestId,callback);
		task.setState(11);
		enqueue(task);
		return lastRequestId;
	}
	public final int selectAds(int adselector,String id,String ad_hash,GeoLocation east,String user_agent,Vector order,ResultListener callback){
		lastRequestId++;
		// adselector and order are not used; the task gets 1 and a null Vector.
		SelectAdsTask task = new SelectAdsTask(1,id,ad_hash,east,user_agent,(Vector)null,this,lastRequestId,callback);
		task.setState(12);
				enqueue(task);
				return lastRequestId;
	}
	public final int adRequest(long code,String ad_id,ResultListener callback){
		lastRequestId++;
		AdRequestTask task = new AdRequestTask(code,ad_id,this,lastRequestId,callback);
		task.setState(12);
				enqueue(task);
				return lastRequestId;
	}
	/**
	 * Cancels in three stages: a task still queued here is dropped and true is returned; otherwise
	 * the handler's settings are asked to cancel it; if both fail the id is recorded in pendingIds
	 * so that removeRequest can suppress the result when the running task finishes, and false is
	 * returned.
	 */
	public final boolean cancelAndCheck(int requestId){
		currentId = requestId;
		if(removeQueued(currentId)) return true;
		if(handler.getSettings().cancelAndCheck(currentId)) return true;
		// Ids are stored as decimal strings, so removeRequest must compare with the same string
		// form, for example 42 becomes "42".
		pendingIds.addElement(""+currentId);
		return false;
	}
	// returns false (and forgets the id) if the request was cancelled while running
	public final boolean removeRequest(int taskId){
		if(pendingIds.size()>0){
			for(int i=0;i<pendingIds.size();i++){
				// equals on the stored String matches only the exact decimal form built the same
				// way in cancelAndCheck.
				if(pendingIds.elementAt(i).equals(""+taskId)){
					pendingIds.removeElementAt(i);
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Matches on getKind(), which the tasks shown also pass to removeRequest as their request id.
	 * Only the first match is removed.
	 */
	private boolean removeQueued(int tid){
		for(int i=0;i<queue.size();i++){
			AbstractRpcTask e = (AbstractRpcTask)queue.elementAt(i);
			if(e.getKind()==tid){
                                synchronized (this) {
                                    // The slot is nulled before removal inside the monitor; the
                                    // loop scanning it is not synchronized, so a concurrent
                                    // removal by the run loop can shift indexes during the scan.
                                    queue.setElementAt(null, i);
                                    queue.removeElementAt(i);
                                }
				return true;
			}
		}
		return false;
	}

}
