/*
 * Turns a DeepLinkObservable into a ModuleDeepLink and reports the outcome through the
 * observable's own onSuccess or onError. A plain path such as "goals/me" goes through a table of
 * known paths that builds a parameter map. A ready-made parameter map is used as it is. Both end
 * in a Route whose "routing" entry becomes the module name. Parsing failures become
 * DeepLinkNotFoundException or DeepLinkObjectNotFoundException, and a parsed link is validated
 * before success is reported.
 */
package com.fennenor.app.components.deepLinks.factories;

import android.app.Activity;

import com.fennenor.app.R;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkException;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkNotFoundException;
import com.fennenor.app.components.deepLinks.exceptions.DeepLinkObjectNotFoundException;
import com.fennenor.app.components.deepLinks.model.DeepLink;
import com.fennenor.app.components.deepLinks.model.DeepLinkObservable;
import com.fennenor.app.components.deepLinks.model.ModuleDeepLink;
import com.fennenor.app.components.deepLinks.model.Route;
import com.fennenor.app.util.PopupMessage;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkFactory
{

    /**
     * Shows the generic server-error message whatever exception is passed in.
     */
    public void showErrorPopup(Activity context, DeepLinkException e)
    {
        PopupMessage.showErrorDialog(context, context.getString(R.string.server_error));
    }

    public void getDeepLink(final DeepLinkObservable<DeepLink> deepLink)
    {
        DeepLink link = null;
        try
        {
            // The observable carries either a link string or a parameter map, depending on which
            // constructor built it; with no link string, the map path is taken.
            if (deepLink.getLink().isEmpty())
            {
                link = parseLink(deepLink.getParameters().get(), deepLink.getAnchor());
            } else {
                link = parseLink(deepLink.getLink().get());
            }
        }
        catch (DeepLinkNotFoundException e)
        {
            deepLink.onError(e);
            return;
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
        {
            // A NumberFormatException, or a path missing a segment that its rule reads, is
            // reported as the linked object not being found.
            deepLink.onError(new DeepLinkObjectNotFoundException());
            return;
        }

        // Reached only when parsing produced a link; each handled path ends in exactly one onError
        // or onSuccess call.
        try
        {
            link.validate();
        } catch (DeepLinkException e)
        {
            deepLink.onError(e);
            return;
        }

        deepLink.onSuccess(link);
    }

    /**
     * The checks are independent ifs rather than an else chain. A link that matches none of them
     * leaves the map empty, which is reported as DeepLinkNotFoundException.
     */
    private DeepLink parseLink(String link) throws DeepLinkNotFoundException
    {
        Map<String, String> parameters = new HashMap<>();

        if (link.equals("innovation/home"))
        {
            parameters.put("routing", "innovation");
        }

        if (link.equals("recognition/others"))
        {
            parameters.put("routing", "recognition");
            parameters.put("openusersearch", "1");
        }

        if (link.equals("goals/me"))
        {
            parameters.put("routing", "goals");
            parameters.put("openmygoalslist", "1");
        }

        if (link.equals("goals/others"))
        {
            parameters.put("routing", "goals");
            parameters.put("openusersearch", "1");
        }

        // The exact path opens the catalogue, and only a longer path takes the else branch and
        // reads a category id. For example, "learn/catalogue/42" gives opencategorywithid=42.
        // "learn/catalogue/" splits into just two segments, because split drops the trailing empty
        // one, so index 2 throws ArrayIndexOutOfBoundsException.
        if (link.equals("learn/catalogue"))
        {
            parameters.put("routing", "learn");
            parameters.put("opencatalogue", "1");
        } else if (link.startsWith("learn/catalogue/"))
        {
            String[] linkSplit = link.split("/");
            parameters.put("routing", "learn");
            parameters.put("opencategorywithid", linkSplit[2]);
        }

        // The fourth segment is spliced into the key and the third becomes its value.
        // "learn/quiz/7/game" gives key "playgamewithid" with value "7". "learn/quiz/7" has no
        // fourth segment, so it fails as object not found.
        if (link.startsWith("learn/quiz"))
        {
            String[] linkSplit = link.split("/");
            parameters.put("routing", "learn");
            parameters.put("play" + linkSplit[3] + "withid", linkSplit[2]);
        }

        if (link.startsWith("contribute/home"))
        {
            parameters.put("routing", "contribute");
        }

        if (link.startsWith("lean/home"))
        {
            parameters.put("routing", "lean");
        }

        if (link.startsWith("hotornot/home"))
        {
            parameters.put("routing", "hotornot");
        }

        if (link.startsWith("exchange/home"))
        {
            parameters.put("routing", "exchange");
        }

        if (link.startsWith("evaluation/home"))
        {
            parameters.put("routing", "evaluation");
        }

        if (link.startsWith("competitions/home"))
        {
            parameters.put("routing", "competitions");
        }

        // The path segment "boardgame" maps to the module name "board_games", which is the key
        // ModuleDeepLink looks up.
        if (link.startsWith("boardgame/home"))
        {
            parameters.put("routing", "board_games");
        }

        if (parameters.size() <= 0)
        {
            throw new DeepLinkNotFoundException();
        }
        // "routing" is removed so that only the flag entries remain as route parameters;
        // setExternalLink(true) sets the anchor to "#externalRouting".
        return new ModuleDeepLink(new Route(parameters.remove("routing"), parameters).setExternalLink(true));
    }

    /**
     * Removes "routing" from the caller's own map, so the map passed in is changed. An anchor
     * survives only when no other parameters remain, because setExternalLink(true) then overwrites
     * it. For example, {routing=goals, openmygoalslist=1} with anchor "#top" yields module goals,
     * parameters {openmygoalslist=1} and anchor "#externalRouting".
     */
    private DeepLink parseLink(Map<String, String> linkParameters, String anchor) throws DeepLinkNotFoundException
    {
        Route route = new Route(linkParameters.remove("routing"), linkParameters);
        if (anchor != null)
        {
            route.setAnchor(anchor);
        }
        if (linkParameters.size() > 0)
        {
            route.setExternalLink(true);
        }
        return new ModuleDeepLink(route);
    }
}
