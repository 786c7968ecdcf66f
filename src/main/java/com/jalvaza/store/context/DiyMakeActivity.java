/*
 * Runs a four-page builder in a pager: a wallpaper selector, two icon-select views (request names
 * "icolist" and "yplist"), and a create view. A wallpaper comes either from an online grid fetched
 * in pages of 16 or from a locally picked and cropped image, and choosing one clears the other.
 * Fetch results become Messages to LoadHandler, which clears the loading flag and then shows
 * either the grid or a failure view. Moving to the last page hands the current selections to the
 * create view after a short delay, while the step tabs and panel state control where paging may
 * go.
 */
package com.jalvaza.store.context;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.backhandler.wvHandler;
import com.nordenex.base.util.DebugLog;
import com.jalvaza.picturestore.R;
import com.jalvaza.store.UserInfoApi;
import com.jalvaza.store.StoreApi;
import com.jalvaza.store.adapter.WallpaperAdapter;
import com.jalvaza.store.callback.Callback;
import com.jalvaza.store.crop.CropHelper;
import com.jalvaza.store.model.Resource;
import com.jalvaza.store.model.WallpaperResource;
import com.jalvaza.store.model.WallpaperResourceList;
import com.jalvaza.store.showfragment.ShowWallpaperFragmentActivty;
import com.jalvaza.store.util.SystemUtils;
import com.jalvaza.store.view.DiyCreateView;
import com.jalvaza.store.view.DiyIconSelectView;
import com.jalvaza.store.view.DiyViewPaper;
import com.jalvaza.store.view.DiyWallpaperSelectView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyMakeActivity extends Activity implements View.OnClickListener {

    private RelativeLayout titleLayout;
    private DiyViewPaper viewPager ;
    private TextView stepOne ;
    private TextView stepTwo ;
    private TextView stepThree ;
    private TextView stepFour ;
    private ImageView backImage ;

    private DiyWallpaperSelectView wallpaperSelectView ;
    private DiyIconSelectView iconSelectView ;
    private DiyIconSelectView diskSelectView ;
    private DiyCreateView createView ;

    private LoadHandler loadHandler;
    /**
     * The pager pages in display order, consumed by PageAdapter; cleared and nulled in onDestroy.
     */
    private List<View> pages = new ArrayList<View>();

    /**
     * Online wallpapers gathered so far, across all pages fetched; shared by the grid adapter, the
     * item click handler and the load-more check. Set to null in onDestroy, which fetch callbacks
     * test so they do nothing after destruction.
     */
    private List<Resource> resources = new ArrayList<Resource>();
    /**
     * Next page number to request; it starts at 1 and only a successful fetch advances it, so a
     * retry after a failure asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * True from the start of a fetch until LoadHandler handles its result; loadMore refuses to
     * start another fetch while it is set.
     */
    private boolean loading = false;
    /**
     * Server-reported total, compared with resources.size() to stop paging; it stays 0 until the
     * first success.
     */
    private int totalCount ;
    private ImageView wallpaperImage;
    private ImageView onlineWallpaperImage;
    private WallpaperAdapter wallpaperAdapter;
    private GridView onlineGrid;
    private ProgressBar loadingBar;
    private View loadingView;
    private View loadFailedView;
    private View defaultBgView;
    private View previewLayout;
    /**
     * Cropped local image; at most one of this and selectedWallpaper is non-null, since every
     * place that sets one also clears the other.
     */
    private Uri pickedUri;
    private WallpaperResource selectedWallpaper;
    private Button nextButton;

    /**
     * Index of the highlighted step tab, so selectStep can restore that tab's normal background
     * before highlighting the new one.
     */
    private int currentStep=0 ;
	private Request request;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadHandler = new LoadHandler();
        setContentView(R.layout.diy_make_layout);
        initViews();
        initListeners();
        loadWallpapers(null);
    }
    
    @SuppressWarnings("deprecation")
	private void initViews(){
    	ImageView padingView =(ImageView) findViewById(R.id.image_padding_theme_make);
    	RelativeLayout.LayoutParams layoutParams1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SystemUtils.getStatusBarHeightCompat(this));
    	padingView.setLayoutParams(layoutParams1);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        viewPager = (DiyViewPaper) findViewById(com.android.volley.R.id.view_pager);
        stepOne = (TextView) findViewById(R.id.one) ;
        stepTwo = (TextView) findViewById(R.id.two) ;
        stepThree = (TextView) findViewById(R.id.three) ;
        stepFour = (TextView) findViewById(R.id.four) ;
        stepOne.setOnClickListener(this);
        stepTwo.setOnClickListener(this);
        stepThree.setOnClickListener(this);
        stepFour.setOnClickListener(this);
        backImage = (ImageView) findViewById(R.id.iv_back) ;
        backImage.setOnClickListener(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        wallpaperSelectView = (DiyWallpaperSelectView) inflater.inflate(R.layout.diy_wallpaper_select_layout, null);
        previewLayout = wallpaperSelectView.findViewById(R.id.preview_layout);
        wallpaperImage = (ImageView) wallpaperSelectView.findViewById(R.id.wallpaper_select);
        onlineWallpaperImage = (ImageView) wallpaperSelectView.findViewById(R.id.online_wallpaper);
        loadingBar = (ProgressBar) wallpaperSelectView.findViewById(R.id.pb_loading);
        loadingView = wallpaperSelectView.findViewById(R.id._loading);
        loadFailedView = wallpaperSelectView.findViewById(R.id.load_false);
        defaultBgView = wallpaperSelectView.findViewById(R.id.default_bg);
        wallpaperImage.setOnClickListener(this);
        onlineGrid = (GridView) wallpaperSelectView.findViewById(R.id.online_wallpaper_gridview);
        nextButton = (Button) wallpaperSelectView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);

        pages.add(wallpaperSelectView);
        iconSelectView = (DiyIconSelectView) inflater.inflate(R.layout.diy_icon_select_layout,null);
        iconSelectView.setRequestName("icolist");
        iconSelectView.setViewPaper(viewPager);
        pages.add(iconSelectView) ;

        diskSelectView = (DiyIconSelectView) inflater.inflate(R.layout.diy_icon_select_layout,null);
        diskSelectView.setRequestName("yplist");
        diskSelectView.setViewPaper(viewPager);
        pages.add(diskSelectView) ;
        View view = inflater.inflate(R.layout.diy_create_layout,null);
        createView = (DiyCreateView) view.findViewById(R.id.diy_create_layout);
        createView.setViewPager(viewPager);
        createView.setDiyMakeActivity(this);
        pages.add(createView);
        viewPager.setAdapter(new PageAdapter(pages)) ;
        // When index 3 (the create page) is selected, the delay of 200 ms lets the page change
        // settle before the preview is filled in. The wallpaper preview uses selectedWallpaper if
        // it is set, otherwise pickedUri. The icon preview is only set when an icon is chosen, but
        // setDisk is always called, even with null.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				selectStep(index);
				if(index==3){
					loadHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(selectedWallpaper!=null){
								createView.setWallpaperPreView(selectedWallpaper);
							}else if(pickedUri!=null){
								createView.setWallpaperPreView(pickedUri);
							}
							if(iconSelectView.getSelect()!=null){
								createView.setIconPreView(iconSelectView.getSelect());
							}
							createView.setDisk(diskSelectView.getSelect());
						}
					},200);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				onPageOffset(arg0 + arg1);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
    }

    /**
     * While the wallpaper panel is open, pager scrolling is disabled, which also makes the step
     * tabs (through setPage) do nothing.
     */
    private void initListeners(){
        wallpaperSelectView.setOpenOrCloseListener(new DiyWallpaperSelectView.OpenOrCloseListener() {
            @Override
            public void onOpen() {
                viewPager.setDisableScroll(true);
            }
            @Override
            public void onClose() {
                viewPager.setDisableScroll(false);
            }
        });

        onlineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // A grid item replaces any cropped image. The preview width becomes 9/8 of its
                // height using integer division, e.g. height 400 gives 400/8*9 = 450, and height
                // 405 also gives 450.
                selectedWallpaper = (WallpaperResource) resources.get(arg2);
                pickedUri = null;

                ViewGroup.LayoutParams params = wallpaperImage.getLayoutParams();
                params.width = params.height/8*9;
                wallpaperImage.setLayoutParams(params);
                ImageLoader.getInstance().displayImage(selectedWallpaper.ico_url, wallpaperImage);
                wallpaperSelectView.closePanel();
                if (defaultBgView.getVisibility() == View.VISIBLE) {
                    defaultBgView.setVisibility(View.GONE);
                }
            }
        });
        onlineGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 载入更多
                if (view.getLastVisiblePosition() >= resources.size() - 2
                        && view.getLastVisiblePosition() != -1) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 9162 carries a picked image on to cropping. Code 6709 is both the request
        // code used by the picker in onClick and the code handled as a crop result, so any 6709
        // result goes to onCropResult whatever its resultCode.
        if (requestCode == 9162 && resultCode == RESULT_OK) {
            DebugLog.log("diy:::");
            
            cropImage(data.getData());
            return;
        }
        if (requestCode == 6709) {
            onCropResult(resultCode, data);
            return;
        }
    }

    private void cropImage(final Uri photoUri) {

        // Crops to a 9:8 aspect ratio into a fixed "cropped" file in the cache directory, so each
        // crop overwrites the previous output.
        CropHelper.of(photoUri, Uri.fromFile(new File(getCacheDir(), "cropped"))).aspectRatio(9, 8).start(this);

    }

    /**
     * Clearing the drawable first lets setImageURI load the same output URI again even if the path
     * is unchanged. The cropped image replaces any online selection. A result code of 404 shows a
     * failure toast, and any other non-OK code is ignored.
     */
    private void onCropResult(int ret, Intent data) {
        if (ret == RESULT_OK) {
            if (defaultBgView.getVisibility() == View.VISIBLE) {
                defaultBgView.setVisibility(View.GONE);
            }
            
            wallpaperImage.setImageDrawable(null);
            
            pickedUri = CropHelper.getOutput(data);
            selectedWallpaper = null;

            adjustPreviewSize(pickedUri);
            wallpaperImage.setImageURI(pickedUri);

        } else if (ret == 404) {
            //error
        	Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
        }
    }
    

    /**
     * Reads only the image bounds (inJustDecodeBounds) to size the preview without decoding
     * pixels. A landscape image gets width = height/8*9 and anything else height/16*9, e.g. height
     * 400 gives 450 or 225. Square images take the second branch.
     */
    private void adjustPreviewSize(Uri imageUri) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageUri.getPath(), opt);
        opt.inSampleSize = 1;
        ViewGroup.LayoutParams params = wallpaperImage.getLayoutParams();
        if (opt.outWidth > opt.outHeight ) {
            params.width = params.height/8*9 ;
        } else {
            params.width = params.height/16*9 ;
        }

        wallpaperImage.setLayoutParams(params);
    }
    /**
     * Clears both wallpaper choices and restores the placeholder drawable and default background;
     * public so other classes can call it, and the create view is handed this activity for that
     * purpose.
     */
    public void resetWallpaper(){
        pickedUri=null;
        selectedWallpaper=null;
        wallpaperImage.setImageResource(R.drawable.diy_pic_hand);
        if(defaultBgView.getVisibility()==View.GONE){
    		defaultBgView.setVisibility(View.VISIBLE);
    	}
    }
  
    private void onPageOffset(float offset){
    	
    }
    
    /**
     * Indices outside 0 to 3 change no tab background but are still stored in currentStep.
     */
    private void selectStep(int index){
    	switch (currentStep) {
		case 0:
			stepOne.setBackgroundResource(R.drawable.step1_normal);
			break;
		case 1:
			stepTwo.setBackgroundResource(R.drawable.step2_normal);
			break;
		case 2:
			stepThree.setBackgroundResource(R.drawable.step3_normal);
			break;
		case 3:
			stepFour.setBackgroundResource(R.drawable.step4_normal);
			break;
		default:
			break;
		}
    	switch (index) {
		case 0:
			stepOne.setBackgroundResource(R.drawable.step1_press);
			break;
		case 1:
			stepTwo.setBackgroundResource(R.drawable.step2_press);
			break;
		case 2:
			stepThree.setBackgroundResource(R.drawable.step3_press);
			break;
		case 3:
			stepFour.setBackgroundResource(R.drawable.step4_press);
			break;
		default:
			break;
		}
    	
    	currentStep = index ;
    }

    /**
     * The bitmap is recycled only when a chosen image is showing; otherwise the view holds the
     * placeholder resource. Setting resources to null makes fetch callbacks that arrive after this
     * return early. The stored request is cancelled only when it is not already cancelled, and
     * only in that case is the field cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pickedUri!=null||selectedWallpaper!=null){
        	SystemUtils.recycleImageViewBitmap(wallpaperImage);
        }
        pages.clear();
        pages=null;
        pickedUri=null;
        resources.clear();
        resources=null;
        iconSelectView.release();
        diskSelectView.release();
        createView.cancelAll();
        if(request!=null){
        	if(!request.isCanceled()){
        		   request.cancel();
        		   request=null;
               }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.one:
                setPage(0) ;
                break;
            case R.id.two:
                setPage(1) ;
                break;
            case R.id.three:
                setPage(2);
                break;
            case R.id.four:
            	setPage(3) ;
                break;
            case R.id.wallpaper_select:
            	// Opens the picker only when the selection view allows it; the result arrives in
            	// onActivityResult under code 6709.
            	if(wallpaperSelectView.canSelectImage()){
            		 SystemUtils.pickImage(this, 6709);
            	}
                break;
            case R.id.next:
            	// Advancing from the first page requires a wallpaper from either source; otherwise
            	// a toast is shown and the page stays.
            	if(selectedWallpaper==null&&pickedUri==null){
            		Toast.makeText(this, "请先选择壁纸", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	viewPager.setCurrentItem(1);
                break;
            case R.id.iv_back:
            	finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets loading and requests page pageIndex of 16 items through the shared request queue. Both
     * outcomes post a Message with arg2 = 1 (fetch finished). arg1 = 2 means data arrived and 1
     * means an error or a null list. The optional callback runs only on success, and it runs
     * before the list is merged.
     */
    private void loadWallpapers(final Callback callback) {

        loading = true;

        UserInfoApi.ResultCallback cb = new UserInfoApi.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (resources == null)
                    return;
                pageIndex++;
                Message message = new Message();
                if (callback != null) {
                    callback.onDone();
                }
                WallpaperResourceList list = (WallpaperResourceList) obj;
                if(list != null){
                    totalCount = list.total;
                    resources.addAll(list.list);
                    message.arg1 = 2;
                }else{
                    message.arg1 = 1;
                }
                message.arg2 = 1;
                loadHandler.sendMessage(message);

            }

            @Override
            public void onError(VolleyError error) {
                if (resources == null)
                    return;
                Message message = new Message();
                message.arg1 = 1;
                message.arg2 = 1;
                loadHandler.sendMessage(message);
            }
        };

        StoreApi.fetchPagedRequest(ShowWallpaperFragmentActivty.requestQueue, 16, pageIndex,
                WallpaperResourceList.class, cb);
    }

    /**
     * Skips when a fetch is already running or when everything reported by the server is loaded;
     * before the first success totalCount is 0, but loading is still true then.
     */
    private void loadMore() {
        if (loading || resources.size() >= totalCount) {
            return;
        }
        loadingBar.setVisibility(View.VISIBLE);
        loadWallpapers(null);
    }

    /**
     * Created in onCreate, so it runs messages on that thread's looper and updates views there.
     */
    class LoadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int flag = msg.arg1 ;
            if (msg.arg2 == 1) {
                loading = false;
                loadingBar.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                // The adapter is built once over the shared resources list, and later pages only
                // call notifyDataSetChanged, because the list was already appended in place.
                if (flag == 2) {
                    loadFailedView.setVisibility(View.GONE);
                    previewLayout.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    onlineWallpaperImage.setVisibility(View.VISIBLE);
                    if (onlineGrid.getAdapter() == null) {
                        wallpaperAdapter = new WallpaperAdapter(DiyMakeActivity.this, resources);
                        onlineGrid.setAdapter(wallpaperAdapter);
                    } else {
                        wallpaperAdapter.notifyDataSetChanged();
                    }
                } else if (flag == 1) {
                    // A failure is only shown when nothing has loaded yet; a failed later page
                    // only hides the progress bar and leaves the grid in place. The retry button
                    // shows the loading view and fetches the same pageIndex again.
                    if (resources.size() == 0) {
                        loadFailedView.setVisibility(View.VISIBLE);
                        previewLayout.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        onlineWallpaperImage.setVisibility(View.GONE);
                        loadFailedView.findViewById(R.id.reflash).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                loadingView.setVisibility(View.VISIBLE);
                                loadWallpapers(null);
                            }
                        });
                        loadFailedView.findViewById(R.id.set_net).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                SystemUtils.openSettings(DiyMakeActivity.this);
                            }
                        });
                    }
                }


            }
        }
    }

    /**
     * Serves the fixed page views directly: each page view is its own key object, and destroyItem
     * detaches nothing, so pages stay attached once added.
     */
    public class  PageAdapter extends PagerAdapter{
	    
	    public List<View> views;
	    
	    public PageAdapter(List<View> views){
	    	this.views = views ;
	    }
	
		@Override
		public int getCount() {
			return views.size();
		}
	
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}
	
		@Override
		public Parcelable saveState() {
			return null;
		}
		
	
		@Override
		public void startUpdate(View arg0) {
			
		}
		 
		
	
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// The modulo keeps the index within the list; a view already in a parent is detached
			// first, because adding a view that has a parent throws.
			int position = arg1 % views.size();
	        if (views.get(position).getParent() != null)
	            ((ViewGroup) views.get(position).getParent()).removeView(views.get(position));
	        ((ViewPager) arg0).addView(views.get(position), 0);
	        return views.get(position);
		}
	
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			
		}
	
		@Override
		public void finishUpdate(View arg0) {
			
		}
    	
    }
	/**
	 * Tab clicks are ignored while paging is disabled, i.e. while the wallpaper panel is open.
	 */
	private void setPage(int index) {
		if (viewPager.getDisableScroll() == false) {
			viewPager.setCurrentItem(index);
		} else {
			return;
		}
	}
	@Override
	public void onBackPressed() {
		// Back handling is passed to wvHandler with argument 2 instead of calling the default
		// finish behaviour.
		wvHandler.handleBack(this, 2);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
   

    
}
