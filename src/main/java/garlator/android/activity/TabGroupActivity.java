package garlator.android.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import java.util.ArrayList;

/**
 * A base {@link ActivityGroup} that keeps a stack of child activities
 * within a single tab.
 */
public class TabGroupActivity extends ActivityGroup {

    /**
     * This is a stack of child IDs in start order; the last entry is the child currently shown.
     */
    private ArrayList<String> ids;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only once, so an existing stack is kept.
        if (ids == null) {
            ids = new ArrayList<String>();
        }
    }
    @Override
    public void finishFromChild(Activity child) {
       LocalActivityManager manager = getLocalActivityManager();
       int index = ids.size()-1;

       // With one child or none, finishing a child finishes the whole group.
       if (index < 1) {
          finish();
          return;
       }

       // The top child is destroyed and popped, then the one below is started again with its own
       // intent to bring its window back.
       manager.destroyActivity(ids.get(index), true);
       ids.remove(index);
       index--;
       String id = ids.get(index);
       Intent lastIntent = manager.getActivity(id).getIntent();
       Window newWindow = manager.startActivity(id, lastIntent);
       setContentView(newWindow.getDecorView());
    }
    
    public void startChildActivity(String id, Intent intent) {

       // CLEAR_TOP is added to the caller's own Intent object. A repeated id is moved to the top of
       // the stack, so it appears there once.
       Window window = getLocalActivityManager().startActivity(id,
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

       // If no window comes back, nothing is recorded and the current view stays.
       if (window != null) {
          ids.remove(id);
          ids.add(id);
          setContentView(window.getDecorView());
       } 
    }

    /* (non-Javadoc)
     * @see android.app.ActivityGroup#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on key down so the default handling never sees it. The pop happens
            // on key up.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* (non-Javadoc)
     * @see android.app.ActivityGroup#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }           
        return super.onKeyUp(keyCode, event);
    }

    /* (non-Javadoc)
     * @see android.app.ActivityGroup#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        int length = ids.size();
        if (length > 1) {
            Activity current = getLocalActivityManager().getActivity(ids.get(length-1));
            // finish() on a child calls this group's finishFromChild, which pops the stack.
            current.finish();
        }
        else {
            handleBackButtonForTabGroup();
        }       
    }

    /**
     * Will be called when the tab group gets backed out of
     * (i.e. when a single activity in the tab group cannot be popped)
     */
    protected void handleBackButtonForTabGroup() {
        // Leaving the tab group passes back handling to the enclosing activity.
        getParent().onBackPressed();
    }

    /*
    * (non-Javadoc)
    * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        Activity currentActivity;
        
        currentActivity = getCurrentActivity();
        
        // Only a child that implements the handler interface receives the result. Otherwise
        // default handling applies.
        if(currentActivity instanceof ChildActivityResultHandler) {            
            ((ChildActivityResultHandler)currentActivity).onActivityResult(requestCode, resultCode, data);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An interface for child {@link Activity}s that want to receive the
     * {@link #onActivityResult(int, int, Intent)} calls delivered to this group.
     * If the current child activity implements it, the group passes the
     * SAME {@link #onActivityResult(int, int, Intent)} parameters on to it.
     *
     */
    public interface ChildActivityResultHandler {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
