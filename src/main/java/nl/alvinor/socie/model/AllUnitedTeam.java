package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A sports team with its matches.
 */
public class AllUnitedTeam implements Serializable {
    public String                   _id;
    public String                   name;
    public List<AllUnitedTeamMatch> matches;

    /**
     * One match. Scores are texts as the league reports them; isHomeTeam / isAwayTeam tell which
     * side is the club's own team.
     */
    public static class AllUnitedTeamMatch implements Serializable {
        public Date    beginDate;
        public String  activityCode;
        public String  homeTeam;
        public String  awayTeam;
        public String  homeScore;
        public String  awayScore;
        public String  location;
        public boolean isHomeTeam;
        public boolean isAwayTeam;
        public boolean isCanceled;
        public boolean isTimeAnnounced;
    }
}
