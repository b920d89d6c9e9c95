/*
 * Accepts service requests from callers, gives each a new integer id, wraps it in a task object
 * tagged with a numeric state, and appends it to a queue served by one background thread that the
 * constructor starts. That thread takes tasks from the head of the queue in arrival order. Using
 * the task's state, it either answers the listener from the handler's cache or hands the task to
 * the handler's settings object. Callers cancel by id through cancelAndCheck; ids that could not
 * be pulled back are kept in pendingIds, and a finishing task calls removeRequest to learn whether
 * to report its result. The methods after removeQueued forward to the request methods under other
 * names, some with their arguments placed in different parameters.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class RequestDispatcher extends RequestGate implements Runnable{

	/**
	 * Created on the first getCache call; createMapRenderer and requestLocation return this same
	 * instance.
	 */
	private LocationTracker cache;
	/**
	 * The dispatch thread, which runs this object's run loop for as long as the program lives.
	 */
	private Thread myThread;
	/**
	 * Tasks waiting for dispatch, oldest at index 0. enqueue appends, the run loop reads the head
	 * and removes that task only after dispatching it, and removeQueued may take out any entry by
	 * request id. Reads of the head and every change go through this object's monitor.
	 */
	private Vector queue;
	/**
	 * String forms of request ids whose cancel came too late to pull the task from the queue or
	 * from the handler; for example, id 42 is stored as "42". removeRequest deletes one matching
	 * entry when that task finishes.
	 */
	private Vector pendingIds;
	/**
	 * Supplies the result cache that run consults and the settings object that receives tasks the
	 * cache cannot answer and that cancelAndCheck also asks.
	 */
	private AppContext handler;
	/**
	 * Id counter. It starts at 0 and each request method increments it before building the task,
	 * so on a fresh dispatcher the first request gets id 1 and the second gets id 2.
	 */
	private int lastRequestId;
	private boolean paused;
	/**
	 * Holds the id most recently passed to cancelAndCheck.
	 */
	private int currentId;
	/**
	 * Created on the first getSettings call; getVideoCapture returns this same instance.
	 */
	private VideoCapture settings;

	/**
	 * Builds the tracker on the first call and returns the stored one afterwards.
	 */
	public final LocationTracker getCache() {
		if(cache==null){
			cache = new LocationTracker();
		}
		return cache;
	}

	/**
	 * Static factory that only passes its four arguments to the RequestHandle constructor; it
	 * reads and changes no dispatcher state.
	 */
	public static RequestHandle createHandle(HandleOwner owner,int index,HandleCallback callback,boolean flag){
		return new RequestHandle(owner,index,callback,flag);
	}

	/**
	 * Builds the capture object on the first call and returns the stored one afterwards.
	 */
	public final VideoCapture getSettings() {
		if(settings==null){
			settings = new VideoCapture();
		}
		return settings;
	}

	/**
	 * The queue and the id list are created before the thread starts because run reads the queue
	 * at once. The thread is started last, so building a dispatcher also starts its dispatch loop.
	 */
	public RequestDispatcher(AppContext h){
		handler = h;
		paused = false;
		queue = new Vector();
		pendingIds = new Vector();
		lastRequestId = 0;
		myThread = new Thread(this);
		myThread.start();
	}
	/**
	 * Loops forever. It waits while the queue is empty and reads the head task under the monitor.
	 * It then dispatches that task without holding the monitor, so enqueue and removeQueued are
	 * not blocked while the cache is checked or a listener runs. Finally it removes that task.
	 */
	public final void run(){

		do{
			// An empty queue parks the thread until enqueue calls notify. The size is checked
			// again inside the monitor, so a task added before wait is not missed.
			if(this.queue.size()==0){
                                try {
                                    synchronized (this) {
                                        if(this.queue.size()==0) this.wait();
                                    }
                                } catch (InterruptedException e) {
                                    // An interrupt only prints this message; the loop goes round
                                    // again and checks the queue once more.
                                    System.out.println("error in  -run");
                                }
			}
			// The head is read again after waiting because wait can return while the queue is
			// still empty. In that case task stays null and this pass dispatches nothing.
			AbstractRpcTask task = null;
			synchronized (this) {
				if(queue.size()>0)task = (AbstractRpcTask)queue.elementAt(0);
			}
			if(task!=null){
				// answer from the handler's cache when possible, otherwise pass the task on
				switch(task.getState()){
				// Of the request methods here, only download sets state 1, and it stores the url
				// as the message. Example: if the cache already holds an entry for url "u",
				// download("u") calls the listener with that entry and no task runs.
				case 1:{
					Object cached = handler.getCache().get(task.getMessage());
					if(cached!=null){
						// On a cache hit the listener runs on this dispatch thread and the task
						// itself never runs, so removeRequest is not consulted for this id.
						task.getListener().onResult(cached);
					}else{
						handler.getSettings().enqueue(task);
					}
				}
				break;
				// States 2 to 12 all take this branch and use getCode, not the message, as the
				// cache key. createPlace and getEvents set that code to the user id through
				// setStateAndCode. The separate state values make no difference here and travel on
				// with the task.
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
				default:{
					// Every request method in this class sets a state from 1 to 12, so only a task
					// whose state was set outside these methods reaches this branch. Its listener
					// gets a ServiceException in place of a result.
					task.getListener().onResult(new ServiceException("No the MessageHandlerType"));
				}
				break;
				}
			}
			// Removes the task just dispatched, if removeQueued has not already taken it out;
			// other queued tasks stay in place.
			synchronized (this) {
				if(task!=null)queue.removeElement(task);
			}

		}while(true);
	}
	/**
	 * Appends at the tail and wakes the run loop if it is waiting. Being synchronized, it holds
	 * the same monitor that run waits on, which notify requires.
	 */
	private synchronized void enqueue(AbstractRpcTask task){
		queue.addElement(task);
		notify();
	}
	/**
	 * Same steps as every request method below: take the next id, build the task with this
	 * dispatcher and that id so the task can call removeRequest when done, tag it with a state,
	 * queue it, and return the id for a later cancelAndCheck.
	 */
	public final int requestLoginWithPassword(String email_address,String password,ResultListener list){
		lastRequestId++;
		LoginTask2 task = new LoginTask2(email_address,password,this,lastRequestId,list);
		// State 9 sends this task through the getCode-keyed branch of run.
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
	/**
	 * This one-argument verifyCode is a separate overload from verifyCode(name, code, list)
	 * further down, which goes to fetchAuth.
	 */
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
	public final int registerUser(TypedValue body,ResultListener list){
		lastRequestId++;
		RegisterUserTask task = new RegisterUserTask(body,this,lastRequestId,list);
		task.setState(9);
		enqueue(task);
		return lastRequestId;
	}
	/**
	 * login(email, list) builds a LoginTask; the three-argument login overload further down builds
	 * a LoginTask2 through requestLoginWithPassword.
	 */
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
		// Tagged 8, unlike the neighbouring account requests, which use 9; in run both values take
		// the same branch.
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
		// setMessage stores the url as the cache key that the state 1 branch of run reads.
		task.setMessage(url);
		task.setState(1);
		enqueue(task);
		return lastRequestId;
	}
	public final int createPlace(long user,String tagString,String origionalName,String HTTP_ACCEPT,
			byte[] imageByte,boolean isGis,String title,String place_description,ResultListener list){
		lastRequestId++;
		PlaceCreator task = new PlaceCreator(user,tagString,imageByte,origionalName,HTTP_ACCEPT,isGis,title,place_description, this, lastRequestId, list);
		task.setState(2);
		// After setState(2), setStateAndCode also records the user id as the code that run uses to
		// look up the cache.
		task.setStateAndCode(2, user);
		enqueue(task);
		return lastRequestId;
	}
	public final int getEvents(long userId,int events_index,int pageIndex,boolean onlyNew,boolean onlyFavourite,PlaceInfo3 my,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		// onlyFavourite chooses the task class: EventListTask also receives the PlaceInfo3,
		// GetEventsTask does not. Both get state 5 and the user id as code.
		if(onlyFavourite){
			task = new EventListTask(userId, 10, pageIndex, onlyNew,my, this, lastRequestId, list);
		}else{
			task = new GetEventsTask(userId, 10, pageIndex, onlyNew, this, lastRequestId, list);
		}
		task.setState(5);
		task.setStateAndCode(5, userId);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchAdInfo(PlaceInfo3 l,ResultListener list){
		lastRequestId++;
		FetchAdInfoTask task = new FetchAdInfoTask(l,this,lastRequestId,list);
		// Ad info, the three searches and fetchTagList all use state 6.
		task.setState(6);
		enqueue(task);
		return lastRequestId;
	}

	public final int remoteSearch(String userid,String searchName,String authority,String display,String display1,double east,double west,String search_type,
			String category,int tab,int pageIndex,boolean onlyfavour,PlaceInfo3 my,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		// onlyfavour chooses RemoteSearchTask, which also carries the PlaceInfo3, over SearchTask.
		if(onlyfavour){
			task = new RemoteSearchTask(userid,searchName,authority,display,display1,east,west,search_type,category,10,pageIndex, my,this, lastRequestId, list);
		}else{
			task = new SearchTask(userid,searchName,authority,display,display1,east,west,search_type,category,10,pageIndex,this, lastRequestId, list);
		}
		task.setState(6);
		enqueue(task);
		return lastRequestId;
	}
	public final int searchUsers(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,String searchName,String category,boolean onlyfavour,PlaceInfo3 my,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		// As in remoteSearch, the onlyfavour variant also carries my.
		if(onlyfavour){
			task = new SearchUsersTask(tab,pageIndex,s_userid,before,filtertype,searchName,category,my,this,lastRequestId,list);
		}else{
			task = new UserSearchTask(tab,pageIndex,s_userid,before,filtertype,searchName,category,this,lastRequestId,list);
		}
		task.setState(6);
		enqueue(task);
		return lastRequestId;
	}
	public final int searchPlaces(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,boolean onlyfavour,PlaceInfo3 my,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		// As in remoteSearch, the onlyfavour variant also carries my.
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
		// fetchThumbnail is the only request method tagged with state 7.
		task.setState(7);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchPlace(long placeId,ResultListener list){
		lastRequestId++;
		PlaceFetchTask task = new PlaceFetchTask(placeId,this,lastRequestId,list);
		// The place requests from here to setTags share state 2 and, unlike createPlace, do not
		// call setStateAndCode here.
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
		PlaceCommentsTask task = new PlaceCommentsTask(placeId,10,pagesize,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int addComment2(long target,String comment,ResultListener list){
		lastRequestId++;
		AddPlaceCommentTask task = new AddPlaceCommentTask(target,comment,this,lastRequestId,list);
		task.setState(2);
		enqueue(task);
		return lastRequestId;
	}
	public final int fetchNearestPlaces(int pageIndex,int pagesize,GeoLocation xy,ResultListener list){
		lastRequestId++;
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
	public final int deletePlace(long userId,long placeId,ResultListener list){
		lastRequestId++;
		DeletePlaceTask task = new DeletePlaceTask(userId,placeId,this, lastRequestId, list);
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
		// The user requests from here to replyInvitation share state 4.
		task.setState(4);
		enqueue(task);
		return lastRequestId;
	}
	public final int getFriends(long userId,int pageIndex,int pageSize,String sortby,ResultListener list){
		lastRequestId++;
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
	public final int fetchInvitations(long userId,boolean onlyNew,PlaceInfo3 xy,ResultListener list){
		lastRequestId++;
		AbstractRpcTask task;
		// onlyNew chooses RpcFetchTask, which carries xy, over ReceivedInvitationsTask.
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
		// The requests from here to setRating share state 3.
		task.setState(3);
		enqueue(task);
		return lastRequestId;
	}
	public final int addCommentPoi(long userId,String description,ResultListener list){
		lastRequestId++;
		AddPoiCommentTask task = new AddPoiCommentTask(userId, description, this,lastRequestId,list);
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
	public final int fetchMessageList(long user,long target,String s_userid,int tab,int pageIndex,String searchName,String role,ToggleFlags filter,boolean onlyNew,PlaceInfo3 my,ResultListener callback){
		lastRequestId++;
		AbstractRpcTask task;
		// onlyNew chooses MessageListRequest, which also carries my, over MessageListFetcher; both
		// get state 10, like the other message requests that follow.
		if(onlyNew){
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
	public final int readMessage(long user,long messageId,ResultListener callback){
		lastRequestId++;
		MessageFetchTask task = new MessageFetchTask(user,messageId,this,lastRequestId,callback);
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
		LocationLookupTask task = new LocationLookupTask(q,15,this,lastRequestId,callback);
		// lookupLocation is the only request method tagged with state 11.
		task.setState(11);
		enqueue(task);
		return lastRequestId;
	}
	public final int selectAds(int adselector,String id,String ad_hash,GeoLocation east,String user_agent,Vector order,ResultListener callback){
		lastRequestId++;
		SelectAdsTask task = new SelectAdsTask(1,id,ad_hash,east,user_agent,(Vector)null,this,lastRequestId,callback);
		// selectAds and adRequest share state 12.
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
	 * Cancels in three stages. If the task is still queued it is removed and never dispatched, and
	 * true is returned. Otherwise the handler's settings object is asked, and true from it also
	 * counts as cancelled. If neither succeeds, the task is taken to be running: its id is
	 * recorded and false is returned, so its result is dropped when it later calls removeRequest.
	 * Example: cancelling id 7 while its task executes stores "7".
	 */
	public final boolean cancelAndCheck(int requestId){
		currentId = requestId;
		if(removeQueued(currentId)) return true;
		if(handler.getSettings().cancelAndCheck(currentId)) return true;
		// Stored as a string so removeRequest can match it with equals. Calling cancelAndCheck
		// twice for the same running id stores two entries.
		pendingIds.addElement(""+currentId);
		return false;
	}
	// returns false (and forgets the id) if the request was cancelled while running
	public final boolean removeRequest(int taskId){
		// A task calls this with its own id when it finishes. Each call removes at most one
		// matching entry, so an id cancelled twice suppresses the next two checks. Example: with
		// ["7"] stored, removeRequest(7) removes it and returns false, and a second call returns
		// true. isActive calls this too and consumes the entry in the same way, so after isActive
		// returns false the task's own check returns true.
		if(pendingIds.size()>0){
			for(int i=0;i<pendingIds.size();i++){
				if(pendingIds.elementAt(i).equals(""+taskId)){
					pendingIds.removeElementAt(i);
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Scans from the head and removes only the first task whose getKind equals tid, reporting
	 * whether one was found. Holding this object's monitor, it cannot interleave with enqueue or
	 * with run's read and removal of the head.
	 */
	private synchronized boolean removeQueued(int tid){
		for(int i=0;i<queue.size();i++){
			AbstractRpcTask e = (AbstractRpcTask)queue.elementAt(i);
			if(e.getKind()==tid){
                                synchronized (this) {
                                    // The slot is nulled before removal inside the monitor; the
                                    // whole scan holds the monitor too, so the run loop cannot
                                    // shift indexes during the scan.
                                    queue.setElementAt(null, i);
                                    queue.removeElementAt(i);
                                }
				return true;
			}
		}
		return false;
	}

	/*
	 * The names the screens and handlers use for the requests above, matched by their arguments
	 * and by what their listeners read from the result.
	 */
	public final boolean isActive(int taskId){ return removeRequest(taskId); }
	/**
	 * Both names return the instance from getCache, so they share one tracker.
	 */
	public final LocationTracker createMapRenderer(){ return getCache(); }
	public final LocationTracker requestLocation(){ return getCache(); }
	public final VideoCapture getVideoCapture(){ return getSettings(); }
	/**
	 * A separate overload from the one-argument login above, chosen by arity; this one sends a
	 * LoginTask2 through requestLoginWithPassword.
	 */
	public final int login(String email_address,String password,ResultListener list){ return requestLoginWithPassword(email_address,password,list); }
	public final int register(TypedValue body,ResultListener list){ return registerUser(body,list); }
	/**
	 * Arguments pass in order, so the phone becomes requestRegistration's name, the name becomes
	 * its email and the code becomes its password.
	 */
	public final int registerByPhone(String phone,String name,String code,ResultListener list){ return requestRegistration(phone,name,code,list); }
	// the white-list registration sends the display name alone (LoginTask)
	public final int checkDisplayName(String name,ResultListener list){ return login(name,list); }
	/**
	 * The code goes in as fetchAuth's mail argument.
	 */
	public final int verifyCode(String name,String code,ResultListener list){ return fetchAuth(name,code,list); }
	public final int requestVerifyCode(ResultListener list){ return fetchCaptcha(list); }
	// the listener sends its "ga" SMS to the number the client configuration returns
	public final int requestVerification(ResultListener list){ return fetchConfig(list); }
	// asks for the login of this device (its IMEI is MainCanvas.deviceInfo)
	public final int resumeSession(ResultListener list){ return verifyCode(list); }
	/**
	 * Both pass the phone as sendSms's sphone and the text as its phone, so the two names build
	 * identical SmsSender tasks.
	 */
	public final int requestSmsAuth(String phone,String text,ResultListener list){ return sendSms(phone,text,list); }
	public final int sendSmsInvite(String phone,String text,ResultListener list){ return sendSms(phone,text,list); }
	public final int resetPassword(String email,ResultListener list){ return requestPasswordReminder(email,list); }
	public final int changePassword(long userId,String password,ResultListener list){ return setPassword(userId,password,list); }
	public final int sendEmailInvites(Vector addresses,ResultListener list){ return inviteByEmail(addresses,list); }
	/**
	 * Both go through download and so take the state 1 cache path keyed by the url.
	 */
	public final int fetchUrl(String url,ResultListener list){ return download(url,list); }
	public final int requestImage(String url,ResultListener list){ return download(url,list); }
	// account images by user id and size (ContentTypes)
	public final int fetchImage(long userId,String size,ResultListener list){ return fetchAccountImage(userId,size,list); }
	/**
	 * These and fetchImage send the size string in fetchAccountImage's path parameter.
	 */
	public final int requestPicture(long userId,String size,ResultListener list){ return fetchAccountImage(userId,size,list); }
	public final int requestUserData(long userId,String size,ResultListener list){ return fetchAccountImage(userId,size,list); }
	public final int requestThumbnail(long userId,String size,ResultListener list){ return fetchAccountImage(userId,size,list); }
	// media thumbnails by media id and size (PlaceTypes)
	public final int fetchIcon(long mediaId,String size,ResultListener list){ return fetchThumbnail(mediaId,size,list); }
	/**
	 * These aliases pass the media id in fetchThumbnail's userId parameter and the size in its
	 * path.
	 */
	public final int loadIcon(long mediaId,String size,ResultListener list){ return fetchThumbnail(mediaId,size,list); }
	public final int loadImage(long mediaId,String size,ResultListener list){ return fetchThumbnail(mediaId,size,list); }
	public final int requestResource(long mediaId,String size,ResultListener list){ return fetchThumbnail(mediaId,size,list); }
	public final int getMap(long mediaId,String size,ResultListener list){ return fetchThumbnail(mediaId,size,list); }
	public final int renamePlace(long userId,long placeId,String title,ResultListener list){ return setTitle(userId,placeId,title,list); }
	public final int setPlaceAddress(long userId,long placeId,String address,ResultListener list){ return setAddress(userId,placeId,address,list); }
	public final int setPlaceTags(long userId,long placeId,Vector tags,ResultListener list){ return setTags(userId,placeId,tags,list); }
	/**
	 * The place id fills uploadMedia's userId parameter.
	 */
	public final int uploadPlacePhotos(long placeId,Hashtable files,ResultListener list){ return uploadMedia(placeId,files,list); }
	/**
	 * The userId fills deleteMedia's placeId parameter.
	 */
	public final int deletePhotos(long userId,Vector ids,ResultListener list){ return deleteMedia(userId,ids,list); }
	public final int uploadIcon(long userId,byte[] body,String imageType,boolean defaultAsRemote,ResultListener list){ return uploadAccountImage(userId,body,imageType,defaultAsRemote,list); }
	public final int followPlace(long user,long placeId,ResultListener list){ return addFavoritePlace(user,placeId,list); }
	public final int sendGreeting(long user,long friendId,String message,ResultListener list){ return addFriend(user,friendId,message,list); }
	public final int replyFriendRequest(long inviteId,long user,String directive,ResultListener list){ return replyInvitation(inviteId,user,directive,list); }
	public final int commentPlace(long placeId,String comment,ResultListener list){ return addComment2(placeId,comment,list); }
	public final int commentPoi(long poiId,String comment,ResultListener list){ return addCommentPoi(poiId,comment,list); }
	public final int commentPerson(long userId,String comment,ResultListener list){ return addComment(userId,comment,list); }
	public final int ratePlace(long placeId,int rating,ResultListener list){ return updateRating(placeId,rating,list); }
	public final int ratePoi(long poiId,int rating,ResultListener list){ return setRating(poiId,rating,list); }
	// place and POI rating forms (PlaceCommentCallback, PoiCommentCallback) show the rating
	public final int fetchComments(long placeId,ResultListener list){ return fetchPlaceRating(placeId,list); }
	/**
	 * The requestComments overloads are chosen at compile time by the listener's declared type: a
	 * PlaceCommentCallback goes to fetchPlaceRating, a PoiCommentCallback to fetchRating.
	 */
	public final int requestComments(long placeId,PlaceCommentCallback list){ return fetchPlaceRating(placeId,list); }
	public final int requestComments(long poiId,PoiCommentCallback list){ return fetchRating(poiId,list); }
	public final int lookup(long poiId,ResultListener list){ return fetchRating(poiId,list); }
	public final int checkIn(long user,GeoLocation dest,String city,ResultListener list){ return setLocation(user,dest,city,list); }
	public final int searchNearby(GeoLocation location,ResultListener list){ return fetchLocation(location,list); }
	public final int loadPeopleMap(GeoLocation location,ResultListener list){ return fetchLocation(location,list); }
	/**
	 * This searchPlaces overload takes a query string and differs by parameter types from the
	 * paging searchPlaces above; it goes to lookupLocation.
	 */
	public final int searchPlaces(String q,int area_count,ResultListener list){ return lookupLocation(q,area_count,list); }
	public final int listCommunities(long userId,ResultListener list){ return getUserCommunities(userId,list); }
	public final int getProfile(long userId,ResultListener list){ return getUser(userId,list); }
	// whether the person shown may be shown on the map (ConfirmResultHandler: "TRUE"/"FALSE")
	public final int loadCheckin(long userId,ResultListener list){ return getUserVisibility(userId,list); }
	/**
	 * Sends the viewer and owner ids to isFriend in the same order.
	 */
	public final int requestUserProfile(long viewerId,long ownerId,ResultListener list){ return isFriend(viewerId,ownerId,list); }
	public final int requestByPeopleId(long userId,ResultListener list){ return getCommentCount(userId,list); }
	/**
	 * Both names build a GetFriendsTask through getFriends.
	 */
	public final int listPlacesByUser(long userId,int pageIndex,int pageSize,String sortby,ResultListener list){ return getFriends(userId,pageIndex,pageSize,sortby,list); }
	public final int loadFriends(long userId,int pageIndex,int pageSize,String sortby,ResultListener list){ return getFriends(userId,pageIndex,pageSize,sortby,list); }
	// a person's places (shown as ResponseHolder rows, paged by 5026/5027)
	public final int listPeopleOfUser(long userId,int pageIndex,int pageSize,ResultListener list){ return fetchPlaces(userId,pageIndex,pageSize,list); }
	public final int loadPeopleComments(long userId,int pageIndex,int pageSize,ResultListener list){ return fetchPlaces(userId,pageIndex,pageSize,list); }
	// comments on a person (shown as UserEntry rows, paged by 5029/5030)
	public final int listComments(long userId,int tab,int page_index,ResultListener list){ return getComments(userId,tab,page_index,list); }
	public final int loadPeoplePlaces(long userId,int tab,int page_index,ResultListener list){ return getComments(userId,tab,page_index,list); }
	/**
	 * Forwards to fetchPlaceComments with its arguments in the same order.
	 */
	public final int loadPlaceCheckins(long placeId,int pageIndex,int pagesize,ResultListener list){ return fetchPlaceComments(placeId,pageIndex,pagesize,list); }
	public final int loadPoiCheckins(long poiId,int tab,int page_index,ResultListener list){ return getCommentsJob(poiId,tab,page_index,list); }
	public final int nearby(int pageIndex,int pagesize,GeoLocation xy,ResultListener list){ return fetchNearestPlaces(pageIndex,pagesize,xy,list); }
	/**
	 * The two nearby overloads differ in arity; this one goes to the paging searchPlaces, the
	 * other to fetchNearestPlaces.
	 */
	public final int nearby(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,boolean onlyfavour,PlaceInfo3 my,ResultListener list){ return searchPlaces(tab,pageIndex,s_userid,before,filtertype,onlyfavour,my,list); }
	public final int requestFeed(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,boolean onlyfavour,PlaceInfo3 my,ResultListener list){ return searchPlaces(tab,pageIndex,s_userid,before,filtertype,onlyfavour,my,list); }
	/**
	 * This ten-parameter search goes to searchUsers; the seven-parameter search further down goes
	 * to selectAds.
	 */
	public final int search(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,String searchName,String category,boolean onlyfavour,PlaceInfo3 my,ResultListener list){ return searchUsers(tab,pageIndex,s_userid,before,filtertype,searchName,category,onlyfavour,my,list); }
	public final int searchPeople(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,String searchName,String category,boolean onlyfavour,PlaceInfo3 my,ResultListener list){ return searchUsers(tab,pageIndex,s_userid,before,filtertype,searchName,category,onlyfavour,my,list); }
	public final int requestPeople(int tab,int pageIndex,String s_userid,GeoLocation before,String filtertype,String searchName,String category,boolean onlyfavour,PlaceInfo3 my,ResultListener list){ return searchUsers(tab,pageIndex,s_userid,before,filtertype,searchName,category,onlyfavour,my,list); }
	public final int requestContentSearch(String userid,String searchName,String authority,String display,String display1,double east,double west,String search_type,
			String category,int tab,int pageIndex,boolean onlyfavour,PlaceInfo3 my,ResultListener list){ return remoteSearch(userid,searchName,authority,display,display1,east,west,search_type,category,tab,pageIndex,onlyfavour,my,list); }
	/**
	 * All arguments pass unchanged to getEvents.
	 */
	public final int requestUserFeed(long userId,int events_index,int pageIndex,boolean onlyNew,boolean onlyFavourite,PlaceInfo3 my,ResultListener list){ return getEvents(userId,events_index,pageIndex,onlyNew,onlyFavourite,my,list); }
	public final int requestFriendRequests(long userId,boolean onlyNew,PlaceInfo3 xy,ResultListener list){ return fetchInvitations(userId,onlyNew,xy,list); }
	public final int requestForPlace(PlaceInfo3 l,ResultListener list){ return fetchAdInfo(l,list); }
	public final int requestMessages(long user,long target,String s_userid,int tab,int pageIndex,String searchName,String role,ToggleFlags filter,boolean onlyNew,PlaceInfo3 my,ResultListener callback){ return fetchMessageList(user,target,s_userid,tab,pageIndex,searchName,role,filter,onlyNew,my,callback); }
	// the ad selection that list pages send first (ListRequestCallback then asks for the list)
	public final int search(int adselector,String id,String ad_hash,GeoLocation east,String user_agent,Vector order,ResultListener callback){ return selectAds(adselector,id,ad_hash,east,user_agent,order,callback); }
	/**
	 * Like the search overload above it, this goes to selectAds.
	 */
	public final int listCheckins(int adselector,String id,String ad_hash,GeoLocation east,String user_agent,Vector order,ResultListener callback){ return selectAds(adselector,id,ad_hash,east,user_agent,order,callback); }
	// the place categories a search page shows first
	public final int requestDefaultResults(ResultListener list){ return fetchTagList(list); }
	/**
	 * Both names queue a FetchTagListTask tagged with state 6.
	 */
	public final int submit(ResultListener list){ return fetchTagList(list); }
	// profile settings, by the kinds of SettingResultHandler
	public final int setType(long userId,String body,ResultListener list){ return setDisplayName(userId,body,list); }
	/**
	 * Each of these setters forwards its text to a request under another name; for example,
	 * setNickname sends it as a SetPasswordTask and setJob as a SetBirthdayTask. The task class
	 * built, not the alias name, decides which request is queued.
	 */
	public final int setNickname(long userId,String password,ResultListener list){ return setPassword(userId,password,list); }
	public final int setCompany(long userId,String body,ResultListener list){ return setRelationship(userId,body,list); }
	public final int setJob(long userId,String body,ResultListener list){ return setBirthday(userId,body,list); }
	public final int setProvince(long userId,String url,ResultListener list){ return setUrl(userId,url,list); }
	public final int setCity(long userId,String body,ResultListener list){ return setHobbies(userId,body,list); }
	public final int setCountry(long userId,String body,ResultListener list){ return setMovies(userId,body,list); }
	public final int setPhone2(long userId,String body,ResultListener list){ return setMusic(userId,body,list); }
	public final int setPhone3(long userId,String books,ResultListener list){ return updateBooks(userId,books,list); }
	/**
	 * setGps forwards a boolean to setVisible; the other aliases here pass strings.
	 */
	public final int setGps(long userId,boolean visible,ResultListener list){ return setVisible(userId,visible,list); }
	public final int setInfoVisibility(long userId,String permissions,ResultListener list){ return setPermissions(userId,permissions,list); }
	public final int setHidden(long userId,String body,ResultListener list){ return setDescription(userId,body,list); }
	/**
	 * setContentVisibility sends its text through setGender.
	 */
	public final int setContentVisibility(long userId,String body,ResultListener list){ return setGender(userId,body,list); }
}
