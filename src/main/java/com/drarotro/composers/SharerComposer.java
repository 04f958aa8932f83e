/*
 * Builds Android share intents for articles and opens the system chooser with them. getShareIntent
 * picks the content from the article's render type: gallery articles share a saved image file,
 * video articles share the article's own URL, and all others share a link built from the article
 * id. When saving the image throws IOException, the link intent is used instead. The public share
 * methods first send an analytics event with the article title, then start the chooser from the
 * given activity.
 */
package com.drarotro.composers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.drarotro.common.GA;
import com.drarotro.common.Logger;
import com.drarotro.enums.ArticleRenderType;
import com.drarotro.models.ArticleModel;
import com.drarotro.models.ClientDocActModel;
import com.drarotro.models.DocActModel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to handle sharing
 *
 */
public class SharerComposer {
	
	//keep the instance for singleton
	private static SharerComposer instance = null;
		
	//the in memory objects
	Map<String,ClientDocActModel> clientDocActs = new HashMap<String,ClientDocActModel>();
	Map<String,DocActModel>  docActs = new HashMap<String,DocActModel>();	

	private SharerComposer() {}
	
	/**
	 * 
	 * @return this instance basd on singleton desing pattern
	 */
	public static SharerComposer getInstance(){		
		// The object is created on the first call, and every later call returns that same object.
		if (instance==null){
			instance = new SharerComposer();
		}			
		return instance;
	}
	
	
	
	/**
	 * 
	 * @param articleId
	 * @return the share intent
	 */
	public Intent getShareIntent(String articleId){
		ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "ActionBar");
		Intent shareIntent;
		// A null render type takes the link branch, the same as any type other than GALLERY or
		// VIDEO.
		if (articleModel.getArticleRenderType() != null){
			if (articleModel.getArticleRenderType() == ArticleRenderType.GALLERY){
				try {
					// Shares the article's processed image id, whereas shareImage takes the image
					// id from its caller.
					shareIntent = shareImageIntent(articleId, articleModel.getProcessedImageId());
				} catch (IOException e) {
					// the image could not be saved for sharing: the article's link is shared instead
					shareIntent = shareArticleIntent(articleId);
				}
			}else if (articleModel.getArticleRenderType() == ArticleRenderType.VIDEO){
				shareIntent = shareYoutubeVideoIntent(articleId);
			}else{
				shareIntent = shareArticleIntent(articleId);
			}
		}else{
			shareIntent = shareArticleIntent(articleId);
		}		
		
		return shareIntent;
	}
	
	
	/**
	 * 
	 * @param articleId
	 * @return the intent to share the article
	 */
	private Intent shareArticleIntent(String articleId){
		// The link carries only the article id; for example, id 42 becomes the query parameter
		// articleId=42.
		String shareSubject = "https://web.sharehost.example/shareddoc?articleId="+articleId;
		Intent sendIntent = new Intent();		
		sendIntent.setAction(Intent.ACTION_SEND);		
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
		sendIntent.setType("text/plain");
							
		// The send intent is wrapped in a chooser so the user picks the target app each time.
		Intent openInChooser = Intent.createChooser(sendIntent, "Share link with");
		
		return openInChooser;
	}

	
	/**
	 * share the article
	 * @param articleId
	 * @param activity
	 */
	public void shareArticle(String articleId, Activity activity){
		// The article is looked up here only to put its title in the analytics event.
		ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "ActionBar");
		
		//send google analytics acction
		GA.getInstance().sendEvent(GA.UI_ACTIONS, "Share button clicked", articleModel.getTitle(), 0L);
		
		Intent openInChooser = shareArticleIntent(articleId);
		
		activity.startActivity(openInChooser);		
	}
	
	
	
	private Intent shareYoutubeVideoIntent(String articleId){
		ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "ActionBar");
		
		// The shared text is the URL stored on the article, not the id-based link used for other
		// articles.
		String shareSubject = articleModel.getUrl();		
		
		Intent sendIntent = new Intent();		
		sendIntent.setAction(Intent.ACTION_SEND);		
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);		
		sendIntent.setType("text/plain");
							
		Intent openInChooser = Intent.createChooser(sendIntent, "Share link with");
		
		return openInChooser;
	}
	
	public void shareYoutubeVideo(String articleId, String youTubeVideoId, Activity activity) {	
		ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "ActionBar");
		
		//send google analytics acction
		GA.getInstance().sendEvent(GA.UI_ACTIONS, "Share button clicked", articleModel.getTitle(), 0L);
		
		Intent openInChooser = shareYoutubeVideoIntent(articleId);
		
		activity.startActivity(openInChooser);
			
	}
	

	
	private Intent shareImageIntent(String articleId, String imageId) throws IOException {
		
		ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");
		
		Intent sendIntent = new Intent();		
		sendIntent.setAction(Intent.ACTION_SEND);
				
		// The image is first written to a file by ImagesComposer; an IOException from this step
		// propagates to the caller, and both callers fall back to the link intent.
		File imageFileGallery = ImagesComposer.getInstance().saveFileToPictures(articleId, imageId);
		Logger.log("dwn7 finally imageFileGallery="+imageFileGallery.getAbsolutePath());
		
		// The file URI is built from the absolute path of the saved file.
		Uri imgUri = Uri.parse("file://"+imageFileGallery.getAbsolutePath());
		Logger.log("dwn7 finally imgUri="+imgUri);
		
		// The MIME type is "image/" followed by the extension that ImagesComposer reports; for
		// example, "png" gives "image/png".
		sendIntent.setType("image/"+ImagesComposer.getInstance().getExtension(articleId, imageId));
		sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		
		//body of mail or sms
		sendIntent.putExtra(Intent.EXTRA_TEXT, articleModel.get_description());
		sendIntent.putExtra(Intent.EXTRA_TITLE, articleModel.getTitle());
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, articleModel.getTitle());
		// The description goes in as text, the title as both title and subject, and the file URI
		// as the stream.
		sendIntent.putExtra(Intent.EXTRA_STREAM, imgUri); 
				
		Intent openInChooser = Intent.createChooser(sendIntent, "Share image with");
		
		return openInChooser;
	}



	/**
	 * share the image
	 * @param articleId
	 * @param imageId
	 */
	public void shareImage(String articleId, String imageId, Activity activity){
		
		// The article is looked up with an empty second argument, the same way shareImageIntent
		// does it.
		ArticleModel articleModel = ArticlesComposer.getInstance().getArticle(articleId, "");
		//send google analytics acction
		GA.getInstance().sendEvent(GA.UI_ACTIONS, "Share button clicked", articleModel.getTitle(), 0L);
		
		Intent openInChooser;
		try {
			openInChooser = shareImageIntent(articleId, imageId);
		} catch (IOException e) {
			// the image could not be saved for sharing: the article's link is shared instead
			openInChooser = shareArticleIntent(articleId);
		}
		
		// The chooser starts from the caller's activity whether the image intent or the fallback
		// link intent was built.
		activity.startActivity(openInChooser);	
		
	}
	

	
}
