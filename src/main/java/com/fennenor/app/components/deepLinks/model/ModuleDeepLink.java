/*
 * Opens the screen for a Route by its module name. Most module names are looked up in a table of
 * activity classes and handed to NavigationManager.openRoute together with the route. "missions"
 * and "thermometer" have their own NavigationManager calls. A module that matches none of these
 * opens nothing.
 */
package com.fennenor.app.components.deepLinks.model;

import com.fennenor.app.activities.BaseActivity;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;
import com.fennenor.app.manager.NavigationManager;
import com.fennenor.app.modules.boardGames.activities.BoardGamesActivity;
import com.fennenor.app.modules.competitions.activities.CompetitionsActivity;
import com.fennenor.app.modules.contests.activities.ContestsActivity;
import com.fennenor.app.modules.contribute.activities.ContributeActivity;
import com.fennenor.app.modules.evaluation.activities.EvaluationActivity;
import com.fennenor.app.modules.exchange.activities.ExchangeActivity;
import com.fennenor.app.modules.feedback.activities.FeedbackActivity;
import com.fennenor.app.modules.goals.activities.GoalsActivity;
import com.fennenor.app.modules.home_web.activities.HomeWebActivity;
import com.fennenor.app.modules.hotornot.activities.HotOrNotActivity;
import com.fennenor.app.modules.innovation.activities.InnovationActivity;
import com.fennenor.app.modules.lean.activities.LeanActivity;
import com.fennenor.app.modules.learn_web.activities.LearnWebActivity;
import com.fennenor.app.modules.myCareer.activities.MyCareerActivity;
import com.fennenor.app.modules.recognition.activities.RecognitionActivity;
import com.fennenor.app.modules.task_list.activities.TaskListActivity;
import com.fennenor.app.modules.users.activities.UsersActivity;

import java.util.HashMap;

public class ModuleDeepLink implements DeepLink
{
    private Route mRoute;
    /**
     * Maps module name to activity class and is rebuilt for every instance. Its keys must match
     * the "routing" values that DeepLinkFactory produces, such as "board_games".
     */
    private HashMap<String, Class> mClassHashMap;

    private String mTab;

    public ModuleDeepLink(Route route)
    {
        mRoute = route;
        mClassHashMap = new HashMap<>();
        mClassHashMap.put("home", HomeWebActivity.class);
        mClassHashMap.put("board_games", BoardGamesActivity.class);
        mClassHashMap.put("contests", ContestsActivity.class);
        mClassHashMap.put("competitions", CompetitionsActivity.class);
        mClassHashMap.put("contribute", ContributeActivity.class);
        mClassHashMap.put("evaluation", EvaluationActivity.class);
        mClassHashMap.put("exchange", ExchangeActivity.class);
        mClassHashMap.put("goals", GoalsActivity.class);
        mClassHashMap.put("innovation", InnovationActivity.class);
        mClassHashMap.put("lean", LeanActivity.class);
        mClassHashMap.put("learn", LearnWebActivity.class);
        mClassHashMap.put("recognition", RecognitionActivity.class);
        mClassHashMap.put("users", UsersActivity.class);
        mClassHashMap.put("hotornot", HotOrNotActivity.class);
        mClassHashMap.put("tasks", TaskListActivity.class);
        mClassHashMap.put("feedback", FeedbackActivity.class);
        mClassHashMap.put("my_career", MyCareerActivity.class);
    }

    String getTab()
    {
        return mTab;
    }

    /**
     * Has no checks, so DeepLinkFactory's validation step never fails for this type.
     */
    @Override
    public void validate() throws DeepLinkException
    {

    }

    @Override
    public void openDeepLink(BaseActivity context)
    {
        // The three checks are separate ifs, but the table holds neither "missions" nor
        // "thermometer", so at most one branch runs for a given module.
        if (mClassHashMap.containsKey(mRoute.getModule()))
        {
            NavigationManager.openRoute(context, mClassHashMap.get(mRoute.getModule()), mRoute);
        }

        if (mRoute.getModule().equals("missions"))
        {
            NavigationManager.openMission(context, mRoute);
        }

        // Only the context is passed here; the route's parameters and anchor are not used.
        if (mRoute.getModule().equals("thermometer"))
        {
            NavigationManager.openThermometer(context);
        }
    }
}
