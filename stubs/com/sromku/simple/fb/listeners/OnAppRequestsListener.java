// Stand-in for SimpleFacebook's OnAppRequestsListener (of a Facebook sign-in service), not rebuilt here.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.AppRequest;

import java.util.List;

public abstract class OnAppRequestsListener extends OnActionListener<List<AppRequest>> {
}
