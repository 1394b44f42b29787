// Stand-in for SimpleFacebook's OnFriendsListener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

import java.util.List;

public abstract class OnFriendsListener extends OnActionListener<List<Profile>> {
}
