/*
 * Adds a header with a title and a close button to a BaseActivity screen: the close button acts as
 * back, back slides down, and the title is refreshed from getActionBarTitle on each resume.
 */
package com.fennenor.app.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenor.app.R;

public abstract class BaseClosableActivity extends BaseActivity
{
  @Override
  public void setContentView(int layoutResID)
  {
    super.setContentView(layoutResID);

    headerTitleTextView = findViewById(R.id.header_title);

    closeButtonImageView = findViewById(R.id.close_button);
    // Layouts of subclasses must contain close_button and header_title, which onResume uses
    // without a null check.
    closeButtonImageView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onBackPressed();
      }
    });
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    // Runs after super so this slide-down replaces the transition set in
    // BaseActivity.onBackPressed.
    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    headerTitleTextView.setText(getActionBarTitle());
  }

  public void setActionBarTitle(String actionBarTitle)
  {
    if (headerTitleTextView == null)
    {
      return;
    }

    headerTitleTextView.setText(actionBarTitle);
  }

  TextView headerTitleTextView;

  protected abstract String getActionBarTitle();

  ImageView closeButtonImageView;
}
