/*
 * Wraps a battle's invited and inviter users and tells whether a given token belongs to the
 * inviter.
 */
package com.fennenor.app.rest.dto;

import com.fennenor.app.model.User;

public class BattleStatusResponse extends BaseObjectWrapper<BattleStatusResponse.Results> {
   
	public static class Results {
		public User invited;
		public User inviter;
	}
	
	public boolean isInviter(String userToken) {
		return userToken.equals(getResults().inviter.getPublicToken());
	}
	
}
