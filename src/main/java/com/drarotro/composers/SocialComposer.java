package com.drarotro.composers;

import com.drarotro.common.Logger;
import com.drarotro.composers.api.RemoteService;
import com.drarotro.composers.api.RemoteServiceResults;
import com.drarotro.composers.db.DBService;
import com.drarotro.composers.parser.JsonParser;
import com.drarotro.models.ClientDocActModel;
import com.drarotro.models.DocActModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialComposer {

	//keep the instance for singleton
	private static SocialComposer instance = null;
		
	//the in memory objects
	Map<String,ClientDocActModel> clientDocActs = new HashMap<String,ClientDocActModel>();
	Map<String,DocActModel>  docActs = new HashMap<String,DocActModel>();
	
	private SocialComposer() {}
	
	/**
	 * 
	 * @return this instance basd on singleton desing pattern
	 */
	public static SocialComposer getInstance(){		
		// Created lazily on the first call and reused afterwards.
		if (instance==null){
			instance = new SocialComposer();
		}			
		return instance;
	}	
		
	//START DOC ACT LOGIC
	
	/**
	 * store the list of doc acts
	 * @param args
	 */
	public void putDocActs(List<DocActModel> args){
		for (DocActModel model : args){
			putDocAct(model);		
		}
	}
	
	/**
	 * store an instance of doc act
	 * @param args
	 */
	public void putDocAct(DocActModel args){
		// Keyed by article id, so a later model for the same article replaces the earlier one.
		docActs.put(args.getArticleId(), args);		
	}
	
	/**
	 * retrieve on the db if article id doc act is not null i.e. it has been stored in the db
	 * else have this one as default
	 * @param articleId
	 * @return the doc act
	 */
	public DocActModel getDocAct(String articleId){
		// Lookup order is memory, then database, then a new empty model, so callers never receive
		// null.
		DocActModel docAct = docActs.get(articleId);
		
		if (docAct==null){
			docAct = DBService.getInstance().getDocAct(articleId);			
		}
		
		if (docAct == null){
			docAct = new DocActModel();
			docAct.setArticleId(articleId);			
		}
		
		return docAct;
	}
	
		
	//END DOC ACT LOGIC
	
	//START CLIENT DOC ACT LOGIC	
	/**
	 * put client doc acts
	 * @param args
	 */
	public void putClientDocActs(List<ClientDocActModel> args){
		for (ClientDocActModel model : args){
			putClientDocAct(model);		
		}
	}
	
	public void putClientDocAct(ClientDocActModel args){
		clientDocActs.put(args.getArticleId(), args);
	}
	
	public ClientDocActModel getClientDocAct(String articleId){
		
		// Same order as the doc act lookup: memory, then database, then a new model holding only
		// the id.
		ClientDocActModel clientDocAct = clientDocActs.get(articleId);
		
		if (clientDocAct==null){
			clientDocAct = DBService.getInstance().getClientDocAct(articleId);
		}
			
		if (clientDocAct == null){
			clientDocAct = new ClientDocActModel();
			clientDocAct.setArticleId(articleId);
		}
			
		return clientDocAct;				
	}
	
	//END CLIENT DOC ACT LOGIC
	
	
	//START SOCIAL LOGIC	
	public void docActVoteController(String articleId, int increment){		
		// The client's current vote must be non-null; the equals calls below dereference it.
		ClientDocActModel clientDocAct = getClientDocAct(articleId);
		
		DocActModel docAct = getDocAct(articleId);		
		
		// An up vote when the client already voted up changes nothing.
		if (increment>0){
			//its a upvote
			if (!clientDocAct.getVote().equals(ClientDocActModel.VOTE_UP)){
				//if so far he had not an upvote
				if (clientDocAct.getVote().equals(ClientDocActModel.VOTE_DOWN)){
					//it was a down vote		
					docAct.setVoteUpCount(docAct.getVoteUpCount() + increment);
					// Switching from down to up with increment 1 moves the delta by 2, undoing the
					// down vote and adding the up vote.
					docAct.setVoteDeltaCount(docAct.getVoteDeltaCount()+increment+1);					
				}else{
					//there was no action so far
					docAct.setVoteUpCount(docAct.getVoteUpCount() + increment);
					docAct.setVoteDeltaCount(docAct.getVoteDeltaCount()+increment);									
				}							
			}
			
		}else{
			//down vote
			
			if (clientDocAct.getVote().equals(ClientDocActModel.VOTE_UP)){
				//it was a up vote
				docAct.setVoteUpCount(docAct.getVoteUpCount() + increment);
				// Switching from up to down with increment -1 lowers the up count by 1 and the
				// delta by 2.
				docAct.setVoteDeltaCount(docAct.getVoteDeltaCount()+increment-1);
												
			}else{
				//so far had no vote				
				if (!clientDocAct.getVote().equals(ClientDocActModel.VOTE_DOWN)){					
					docAct.setVoteDeltaCount(docAct.getVoteDeltaCount() + increment);				
				}										
			}
		}		
		
		//persist the updated doc act
		DBService.getInstance().insertDocAct(docAct);			
	}

	
	public void setVote(String articleId, int vote, final VoteResults voteResults) {
						
		// Request, parse and callback are chained; onOk runs only after the result has been
		// parsed.
		RemoteService.getInstance().doVote(new RemoteServiceResults() {
			@Override
			public void onOk(String result) {
				Logger.log("olav result=" + result);	
				JsonParser.parseVoteResult(result);
				voteResults.onOk();
			}

			@Override
			public void onApiError(String result) {
				voteResults.onError();
			}			

			@Override
			public void onNetworkError(String result) {
				voteResults.onError();
			}
		}, articleId, vote);
	}
	
	/**
	 * the call backs to call when its fininshing sending the vote to the server
	 */
	public interface VoteResults {
		/**
		 * call back when all ok
		 */
		public void onOk();

		/**
		 * call back when error
		 */
		public void onError();
	}	
	
	//END SOCIAL LOGIC

}
