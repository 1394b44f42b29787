// Stand-in for SimpleFacebook's OnProfileListener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener extends OnActionListener<Profile> {
}
