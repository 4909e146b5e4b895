/*
 * Holds, as static string constants, the SQLite text the package runs: table and index creation,
 * inserts, paged selects, counts, updates and deletes for the TR tables. Short shared fragments
 * are declared first and concatenated into the later constants, so each constant can only use
 * fragments declared above it. Most tables carry an aa column, indexed by a TRnIS index, and a
 * flag column ff. Each insert into a table that has ff writes it as 0, the paged selects keep only
 * ff=0 rows, and the flag updates set ff to 1. Several constants keep %s slots that must be filled
 * with operator text before the SQL is compiled.
 */
package com.normezo.sdk;

final class SqlStatements {
    private static final String selectAllPrefix = " SELECT *";
    /**
     * Uses SQLite's LIMIT a, b form, where the first bound value is how many rows to skip and the
     * second is the most rows to return. Binding "20" and "10" skips 20 rows and returns up to 10.
     * The casts make values bound as text act as integers.
     */
    private static final String limitOffsetSuffix = " LIMIT  cast(? as integer) , cast(? as integer) ";
    /**
     * Single-bound form that only caps the row count, used by selectTr22Limit.
     */
    private static final String limitSuffix = " LIMIT  cast(? as integer) ";
    static final String setFlagOn = " SET ff=1";
    /**
     * Shared aa match, appended to many queries below; each use adds one bound parameter, so its
     * position decides the bind order.
     */
    static final String keyEquals = "aa=?";
    static final String whereIdEquals = " WHERE bb=?";
    /**
     * Keeps only rows whose ff is still 0, meaning rows that no setFlagOn-based update has marked
     * yet.
     */
    static final String activeOnly = "ff=0";
    static final String setFlagOnWhereId = setFlagOn + " WHERE bb=?";
    /**
     * IF NOT EXISTS makes creating the index harmless to repeat. The index serves the aa=? lookups
     * on TR8.
     */
    static final String tr8KeyIndex = "CREATE INDEX IF NOT EXISTS TR8IS ON TR8(aa)";
    /**
     * keyEquals is appended last, so the bind order is a, then aa. In the next constant it is a,
     * c, then aa.
     */
    static final String selectIdByKeyAndA = (" SELECT bb FROM TR8 WHERE a=? AND " + keyEquals);
    static final String selectIdByKeyAndAAndC = (" SELECT bb FROM TR8 WHERE a=? AND c=? AND " + keyEquals);
    static final String deleteTr8ById = ("DELETE FROM TR8" + whereIdEquals);
    /**
     * bb is inserted as null, and because createTr8Table declares bb INTEGER PRIMARY KEY
     * AUTOINCREMENT, SQLite assigns the next id. The bind order is aa, a, b, c, cc.
     */
    static final String insertTr8 = new StringBuilder("INSERT INTO TR8(aa,a,b,bb,c,cc,ff) VALUES (?,?,?,null,?,?,0)").toString();
    /**
     * Bind order is aa, then the offset and count for the limit.
     */
    static final String selectTr8Page = (((selectAllPrefix + " FROM TR8 WHERE " + keyEquals) + " AND " + activeOnly) + limitOffsetSuffix);
    static final String createTr8Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR8 (bb INTEGER PRIMARY KEY AUTOINCREMENT,a TEXT,b TEXT,").append("c TEXT,aa TEXT,cc INTEGER ,ff INTEGER )").toString();
    static final String updateTr8Flag = ("UPDATE TR8" + setFlagOnWhereId);
    static final String selectTr7Page = (((selectAllPrefix + " FROM TR7 WHERE " + keyEquals) + " AND " + activeOnly) + limitOffsetSuffix);
    static final String insertTr7 = new StringBuilder("INSERT INTO TR7(aa,bb,dd,cc,ee,ff) VALUES (?,?,?,?,?,0)").toString();
    static final String deleteTr7 = ("DELETE FROM TR7" + whereIdEquals);
    /**
     * Here bb is a TEXT PRIMARY KEY that the caller supplies, so inserting a bb already present
     * fails a constraint rather than getting a new id.
     */
    static final String createTr7Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR7 (bb TEXT PRIMARY KEY,aa TEXT,ee TEXT,dd INTEGER ,").append("cc INTEGER ,ff INTEGER )").toString();
    static final String tr7KeyIndex = "CREATE INDEX IF NOT EXISTS TR7IS ON TR7(aa)";
    /**
     * Rows are sorted by cc ascending before the offset and count are applied, so successive pages
     * follow cc order.
     */
    static final String selectTr6Ordered = (((selectAllPrefix + " FROM TR6 WHERE " + keyEquals) + " AND " + activeOnly) + " ORDER BY cc ASC " + limitOffsetSuffix);
    /**
     * Same aa filter and cc order as selectTr6Ordered, but with no ff filter and no limit, so
     * flagged rows are returned too.
     */
    static final String selectTr6All = (selectAllPrefix + " FROM TR6 WHERE " + keyEquals + " ORDER BY cc ASC ");
    static final String deleteTr6 = ("DELETE FROM TR6" + whereIdEquals);
    static final String insertTr6 = new StringBuilder("INSERT INTO TR6(aa,bb,dd,cc,ee,e,ff) VALUES (?,?,?,?,?,?,0)").toString();
    static final String tr6KeyIndex = "CREATE INDEX IF NOT EXISTS TR6IS ON TR6(aa)";
    static final String createTr6Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR6 (bb TEXT PRIMARY KEY,aa TEXT,ee TEXT,dd INTEGER ,").append("cc INTEGER ,e INTEGER ,ff INTEGER )").toString();
    /**
     * Takes two parameters, aa then an a pattern. Any LIKE wildcards must be inside the bound
     * value.
     */
    static final String keyLikeAnd = (keyEquals + " AND a LIKE ?");
    static final String selectTr5Ordered = (((selectAllPrefix + " FROM TR5 WHERE " + keyEquals) + " AND " + activeOnly) + " ORDER BY c ASC " + limitOffsetSuffix);
    static final String selectBFromTr5 = (" SELECT b FROM TR5 WHERE " + keyEquals + " AND g=?");
    static final String selectAForTr5Expired = (" SELECT a FROM TR5 WHERE " + keyEquals + " AND " + "((d<>0 AND d-c%s cast(? as integer) ) OR " + "(d=0 AND  cast(? as integer) -c%s cast(? as integer) )) AND a%s?");
    /**
     * The %s takes the comparison operator for a; the bind order is aa, then the value for a.
     */
    static final String selectAForTr5Compare = (" SELECT a FROM TR5 WHERE " + keyEquals + " AND a%s?");
    /**
     * Inclusive lower bound: binding "1000" returns rows whose c is 1000 or more.
     */
    static final String selectTr5SinceC = (" SELECT a,c,d,f,i FROM TR5 WHERE " + keyEquals + " AND c>= cast(? as integer) ");
    static final String selectDistinctG = (" SELECT  DISTINCT g FROM TR5 WHERE " + keyEquals + " AND g IS NOT NULL ");
    static final String tr5RangeSpanQuery = (((((" SELECT ifnull(max(d) - min(c),0) FROM ( SELECT ifnull(min(c),0)  as c,d FROM TR5 WHERE " + keyEquals) + " AND a LIKE ?") + " UNION ") + " SELECT ifnull(max(c),0)  as c, case when d<>0 then d when d=0 then ? end as d FROM TR5 WHERE ") + keyEquals) + " AND a LIKE ?)";
    static final String deleteTr5ByB = "DELETE FROM TR5 WHERE b=?";
    static final String updateTr5Flag = ("UPDATE TR5" + setFlagOn + " WHERE b=?");
    /**
     * b is inserted as null so AUTOINCREMENT assigns it. The nine bound values are a, aa, c, d, e,
     * f, g, h, i, in that order.
     */
    static final String insertTr5 = new StringBuilder("INSERT INTO TR5(b,a,aa,c,d,e,f,g,ff,h,i) VALUES (null,?,?,?,?,?,?,?,0,?,?)").toString();
    static final String updateTr5D = "UPDATE TR5 SET d=? WHERE i=? AND aa=?";
    /**
     * c and d default to 0, which is the d=0 case that selectAForTr5Expired and tr5RangeSpanQuery
     * treat specially.
     */
    static final String createTr5Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR5(b INTEGER PRIMARY KEY AUTOINCREMENT,a TEXT,aa TEXT,").append("c INTEGER DEFAULT 0,d INTEGER DEFAULT 0,e INTEGER ,").append("f INTEGER ,g TEXT,ff INTEGER ,h INTEGER ,i TEXT)").toString();
    static final String tr5KeyIndex = "CREATE INDEX IF NOT EXISTS TR5IS ON TR5(aa)";
    static final String selectTr2Page = (((selectAllPrefix + " FROM TR2 WHERE " + keyEquals) + " AND " + activeOnly) + limitOffsetSuffix);
    static final String insertTr2 = new StringBuilder("INSERT INTO TR2(aa,bb,dd,cc,ee,ff) VALUES (?,?,?,?,?,0)").toString();
    static final String deleteTr2 = ("DELETE FROM TR2" + whereIdEquals);
    static final String createTr2Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR2(bb TEXT PRIMARY KEY,aa TEXT,ee TEXT,dd INTEGER ,").append("cc INTEGER ,ff INTEGER )").toString();
    static final String tr2KeyIndex = "CREATE INDEX IF NOT EXISTS TR2IS ON TR2(aa)";
    /**
     * a is INTEGER PRIMARY KEY with no AUTOINCREMENT, and insertTr3 supplies it explicitly, so the
     * caller chooses the id.
     */
    static final String createTr3Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR3 (a INTEGER PRIMARY KEY,b INTEGER ,c INTEGER ,e INTEGER ,").append("aa TEXT,d INTEGER ,f TEXT,g INTEGER ,").append("h INTEGER ,bb TEXT,i INTEGER ,j TEXT,").append("k INTEGER ,l INTEGER ,").append("m TEXT,n TEXT,o INTEGER DEFAULT 0,p TEXT,q INTEGER DEFAULT 0,ff INTEGER DEFAULT 0)").toString();
    static final String selectTr3 = (selectAllPrefix + " FROM TR3");
    /**
     * Shared id match. The cast turns the bound value into an integer before it is compared with
     * the integer key a.
     */
    private static final String whereTr3Id = " WHERE a= cast(? as integer) ";
    static final String selectTr3ById = (selectTr3 + whereTr3Id);
    static final String selectTr3Active = (selectTr3 + " WHERE " + activeOnly);
    /**
     * Seventeen values are bound, in column order from a to p. b and q are not listed, so they
     * take null and their default of 0.
     */
    static final String insertTr3 = new StringBuilder("INSERT INTO TR3(a,c,e,aa,d,f,g,h,bb,i,j,k,l,m,").append("n,o,p,ff) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)").toString();
    /**
     * Rewrites every column that insertTr3 sets except a, and resets ff to 0, so the row shows up
     * in selectTr3Active again. The id is bound last.
     */
    static final String updateTr3All = ("UPDATE TR3 SET c=?,e=?,aa=?,d=?," + "f=?,g=?,h=?,bb=?,i=?,j=?,k=?,l=?,m=?,n=?,o=?,p=?,ff=0" + whereTr3Id);
    /**
     * This and updateTr3Fields also reset ff to 0, so any update returns the row to the unflagged
     * set.
     */
    static final String updateTr3Partial = ("UPDATE TR3 SET d=?,g=?,k=?,ff=0" + whereTr3Id);
    static final String updateTr3Fields = ("UPDATE TR3 SET g=?,d=?,k=?,q=?,l=?,m=?,p=?,ff=0" + whereTr3Id);
    static final String selectTr3ByKey = (selectTr3 + " WHERE " + keyEquals);
    /**
     * A row is flagged only if its d and k still equal the bound values. If an update changed them
     * after they were read, no row matches and 0 rows change, which RowCheckedUpdate reports as
     * false in strict mode with 1 expected.
     */
    static final String setTr3Flag = ("UPDATE TR3 SET ff=1" + whereTr3Id + " AND d= cast(? as integer)  AND k= cast(? as integer) ");
    static final String createTr9Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR9(a INTEGER ,c INTEGER DEFAULT 0,").append("d INTEGER ,b TEXT,i INTEGER DEFAULT 0,j INTEGER DEFAULT 0,").append("k INTEGER DEFAULT 0,l INTEGER DEFAULT 0,m INTEGER DEFAULT 0,n TEXT,").append("o INTEGER DEFAULT 0,p REAL DEFAULT 0 ,r INTEGER DEFAULT 0,s INTEGER DEFAULT 0,").append("t INTEGER DEFAULT 0)").toString();
    static final String selectTr10Page = (((selectAllPrefix + " FROM TR10 WHERE " + keyEquals) + " AND " + activeOnly) + limitOffsetSuffix);
    static final String insertTr10 = new StringBuilder("INSERT INTO TR10(aa,c,b,cc,ee,bb,ff) VALUES (?,?,?,?,?,?,0)").toString();
    static final String deleteTr10 = ("DELETE FROM TR10" + whereIdEquals);
    static final String createTr10Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR10(c INTEGER ,").append("cc INTEGER ,b TEXT,ee TEXT,").append("bb TEXT,aa TEXT,ff INTEGER )").toString();
    static final String tr10KeyIndex = "CREATE INDEX IF NOT EXISTS TR10IS ON TR10(aa)";
    /**
     * Both %s slots take operator text, for b and for c; the bind order is aa, b, c.
     */
    static final String countTr10Compare = " SELECT  count(aa) FROM TR10 WHERE aa=? AND b%s? AND c%s cast(? as integer) ";
    /**
     * Has no aa filter. BETWEEN includes both ends, so bounds "10" and "20" count rows with cc
     * from 10 through 20.
     */
    static final String countTr10Between = new StringBuilder(" SELECT  count(aa) FROM TR10 WHERE b%s? AND c%s cast(? as integer)  AND cc BETWEEN  cast(? as integer)  AND  cast(? as integer) ").toString();
    static final String updateTr1C = ("UPDATE TR1 SET c=? WHERE " + keyEquals);
    static final String selectTr1ByKey = (selectAllPrefix + " FROM TR1 WHERE " + keyEquals);
    static final String createTr1Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR1(aa TEXT PRIMARY KEY,a INTEGER ,b INTEGER ,c INTEGER ,").append("d TEXT DEFAULT \"1.0.35\",e INTEGER ,f INTEGER DEFAULT 0,g INTEGER DEFAULT 0)").toString();
    static final String deleteTr1ByKey = ("DELETE FROM TR1 WHERE " + keyEquals);
    /**
     * Inclusive range on a, with the low bound bound first.
     */
    static final String countTr1Between = " SELECT  count(aa) FROM TR1 WHERE a BETWEEN  cast(? as integer)  AND  cast(? as integer) ";
    /**
     * Returns the single row with the largest a, or no row when the table is empty.
     */
    static final String selectTr1Latest = (selectAllPrefix + " FROM TR1 ORDER BY a DESC LIMIT 1");
    static final String selectTr13Page = (((selectAllPrefix + " FROM TR13 WHERE " + keyEquals) + " AND " + activeOnly) + limitOffsetSuffix);
    static final String insertTr13 = new StringBuilder("INSERT INTO TR13(aa,bb,dd,cc,a,b,ee,ff) VALUES (?,?,?,?,?,?,?,0)").toString();
    static final String deleteTr13 = ("DELETE FROM TR13" + whereIdEquals);
    static final String createTr13Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR13(bb TEXT PRIMARY KEY,aa TEXT,ee TEXT,dd INTEGER ,a INTEGER ,").append("b INTEGER ,cc INTEGER ,ff INTEGER )").toString();
    static final String tr13KeyIndex = "CREATE INDEX IF NOT EXISTS TR13IS ON TR13(aa)";
    /**
     * Finds its targets through TR13. If the matching TR13 rows are deleted first, the subquery is
     * empty and nothing here is removed.
     */
    static final String deleteTr14ByTr13 = ("DELETE FROM TR14 WHERE bb IN ( SELECT bb FROM TR13 WHERE " + keyEquals + ")");
    static final String insertTr14 = new StringBuilder("INSERT INTO TR14(a,b,c,d,e,f,bb) VALUES (?,?,?,?,?,?,?)").toString();
    static final String deleteTr14 = ("DELETE FROM TR14" + whereIdEquals);
    /**
     * bb has no key constraint, so many rows may share one bb; tr14IdIndex serves lookups on it.
     */
    static final String createTr14Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR14(bb TEXT,").append("a INTEGER ,b REAL DEFAULT 0 ,c REAL DEFAULT 0 ,").append("e REAL DEFAULT 0 ,f INTEGER ,d REAL DEFAULT 0 )").toString();
    static final String tr14IdIndex = "CREATE INDEX IF NOT EXISTS TR14IE ON TR14(bb)";
    static final String selectTr14All = (selectAllPrefix + " FROM TR14" + whereIdEquals);
    static final String tr4IdIndex = "CREATE INDEX IF NOT EXISTS TR4IE ON TR4(bb)";
    /**
     * aa is bound twice, once for the TR2 subquery and once for the TR13 subquery. As with
     * deleteTr14ByTr13, this must run while those rows still exist.
     */
    static final String deleteTr4ByJoin = (("DELETE FROM TR4 WHERE bb IN ( SELECT bb FROM TR2 WHERE " + keyEquals) + " UNION  SELECT bb FROM TR13 WHERE " + keyEquals + ")");
    /**
     * h is inserted as null for AUTOINCREMENT. The values are bound in order a to g, then bb.
     */
    static final String insertTr4 = new StringBuilder("INSERT INTO TR4(h,a,b,c,d,e,f,g,bb) VALUES (null,?,?,?,?,?,?,?,?)").toString();
    static final String deleteTr4 = ("DELETE FROM TR4" + whereIdEquals);
    static final String createTr4Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR4 (h INTEGER PRIMARY KEY AUTOINCREMENT,bb TEXT,a TEXT,b TEXT,").append("c INTEGER ,d INTEGER ,f INTEGER ,e INTEGER ,").append("g INTEGER )").toString();
    static final String keyAndActive = (keyEquals + " AND " + activeOnly);
    /**
     * Joins TR2 to TR4 on bb, and its %s slots take the operators for TR2.ee and TR4.b. The bind
     * order is aa, ee, dd, b. Each matching pair is counted, so one TR2 row with three matching
     * TR4 rows adds 3.
     */
    static final String countTr2Tr4Join = (" SELECT  count(aa) FROM TR2,TR4 WHERE TR2.aa=? AND TR2.ee%s?  AND TR2.dd=" + " cast(? as integer) " + " AND TR2.bb=TR4.bb AND TR4.b%s?");
    static final String selectTr15Page = (((selectAllPrefix + " FROM TR15 WHERE " + keyEquals) + " AND " + activeOnly) + limitOffsetSuffix);
    static final String insertTr15 = new StringBuilder("INSERT INTO TR15(a,b,c,d,dd,aa,cc,bb,ff) VALUES (?,?,?,?,?,?,?,?,0)").toString();
    /**
     * No primary key, so duplicate rows are allowed, and deleteTr15 removes every row sharing the
     * bound bb.
     */
    static final String createTr15Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR15(a TEXT,b TEXT,c TEXT,d TEXT,dd INTEGER ,cc INTEGER ,bb TEXT,aa TEXT,ff INTEGER )").toString();
    static final String tr15KeyIndex = "CREATE INDEX IF NOT EXISTS TR15IS ON TR15(aa)";
    static final String deleteTr15 = ("DELETE FROM TR15" + whereIdEquals);
    static final String createTr16Table = "CREATE TABLE IF NOT EXISTS TR16 (a INTEGER PRIMARY KEY AUTOINCREMENT,b INTEGER DEFAULT 0,c INTEGER DEFAULT 0,d INTEGER DEFAULT 0)";
    /**
     * sum returns null rather than 0 when no row matches b.
     */
    static final String sumTr16D = new StringBuilder(" SELECT sum (d) FROM TR16 WHERE b= cast(? as integer) ").toString();
    static final String selectTr16D = " SELECT d FROM TR16 WHERE c= cast(? as integer) ";
    /**
     * a is generated and d starts at 0. incrementTr16D then raises d in SQL, so no read-then-write
     * is needed. When no row has the bound c, it changes 0 rows.
     */
    static final String insertTr16 = "INSERT INTO TR16(a,b,c,d) VALUES (null,?,?,0)";
    static final String incrementTr16D = "UPDATE TR16 SET d=d+1 WHERE c= cast(? as integer) ";
    static final String createTr17Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR17(a INTEGER PRIMARY KEY AUTOINCREMENT,b INTEGER DEFAULT 0,c INTEGER DEFAULT 0,d INTEGER DEFAULT 0,aa TEXT,").append("ff INTEGER DEFAULT 0)").toString();
    static final String tr17KeyIndex = "CREATE INDEX IF NOT EXISTS TR17IS ON TR17(aa)";
    static final String insertTr17 = new StringBuilder("INSERT INTO TR17(a,b,c,d,aa,ff) VALUES (null,?,?,?,?,0)").toString();
    /**
     * Bind order is aa, then c.
     */
    static final String deleteTr17ByKey = (("DELETE FROM TR17 WHERE " + keyEquals) + " AND c=?");
    static final String selectTr17Page = (((selectAllPrefix + " FROM TR17 WHERE " + keyEquals) + " AND " + activeOnly) + limitOffsetSuffix);
    static final String selectTr17ByB = (selectAllPrefix + " FROM TR17 WHERE " + keyEquals + " AND b= cast(? as integer) ");
    static final String updateTr17ById = ("UPDATE TR17" + setFlagOn + " WHERE a= cast(? as integer) ");
    static final String deleteTr17ById = ("DELETE FROM TR17 WHERE a= cast(? as integer) ");
    /**
     * Bind order is c, d, b, then aa.
     */
    static final String updateTr17CD = ("UPDATE TR17 SET c=?,d=? WHERE b= cast(? as integer)  AND " + keyEquals);
    static final String createTr18Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR18 (a INTEGER PRIMARY KEY AUTOINCREMENT,aa TEXT,n TEXT,b TEXT,").append("c INTEGER DEFAULT 0,d INTEGER DEFAULT 0,e TEXT,f INTEGER DEFAULT 0,").append("g TEXT,h INTEGER DEFAULT 0,i TEXT,k INTEGER DEFAULT 0,").append("l TEXT,m INTEGER DEFAULT 0,o TEXT,ff INTEGER DEFAULT 0)").toString();
    static final String tr18KeyIndex = "CREATE INDEX IF NOT EXISTS TR18IS ON TR18(aa)";
    /**
     * Has no ff filter, so flagged rows are included.
     */
    static final String selectTr18ByN = (selectAllPrefix + " FROM TR18 WHERE n=? AND d= cast(? as integer) ");
    /**
     * The fragments are in a different order from the other paged selects, but activeOnly has no
     * parameter, so the binding is still aa, offset, count.
     */
    static final String selectTr18Page = (((selectAllPrefix + " FROM TR18 WHERE " + activeOnly) + " AND ") + keyEquals + limitOffsetSuffix);
    /**
     * a is generated; fourteen values are bound in column order from aa to o.
     */
    static final String insertTr18 = new StringBuilder("INSERT INTO TR18(a,aa,n,b,c,d,e,f,g,h,i,k,l,m,").append("o,ff) VALUES (null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0)").toString();
    static final String setTr18Flag = new StringBuilder("UPDATE TR18 SET ff=1 WHERE a= cast(? as integer) ").toString();
    static final String deleteTr18 = "DELETE FROM TR18 WHERE a= cast(? as integer) ";
    static final String createTr19Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR19 (a INTEGER PRIMARY KEY AUTOINCREMENT,aa TEXT,b INTEGER DEFAULT 0,c TEXT,ee TEXT,dd INTEGER DEFAULT 0,").append("cc INTEGER DEFAULT 0,ff INTEGER DEFAULT 0)").toString();
    static final String tr19KeyIndex = "CREATE INDEX IF NOT EXISTS TR19IS ON TR19(aa)";
    static final String setTr19Flag = new StringBuilder("UPDATE TR19 SET ff=1 WHERE a= cast(? as integer) ").toString();
    static final String deleteTr19 = "DELETE FROM TR19 WHERE a= cast(? as integer) ";
    static final String insertTr19 = new StringBuilder("INSERT INTO TR19(a,aa,b,c,dd,cc,ee,ff) VALUES (null,?,?,?,?,?,?,0)").toString();
    static final String selectTr19Page = (((selectAllPrefix + " FROM TR19 WHERE " + keyEquals) + " AND " + activeOnly) + limitOffsetSuffix);
    static final String createTr20Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR20 (a INTEGER PRIMARY KEY AUTOINCREMENT,h TEXT,i TEXT,c TEXT,f TEXT,d INTEGER DEFAULT 0,").append("e INTEGER DEFAULT 0,j REAL DEFAULT 0 ,ff INTEGER DEFAULT 0)").toString();
    static final String insertTr20 = new StringBuilder("INSERT INTO TR20(a,h,i,c,f,d,e,j,ff) VALUES (null,?,?,?,?,?,?,?,0)").toString();
    /**
     * Resets ff to 0, so an updated row is unflagged again. The id is bound last, after the seven
     * values.
     */
    static final String updateTr20 = new StringBuilder("UPDATE TR20 SET c=?,f=?,d=?,e=?,h=?,i=?,j=?,").append("ff =0  WHERE a= cast(? as integer) ").toString();
    static final String selectTr20ByC = (selectAllPrefix + " FROM TR20 WHERE c=?");
    static final String selectTr20LikeC = (selectAllPrefix + " FROM TR20 WHERE c LIKE ?");
    static final String selectTr20Where = (selectAllPrefix + " FROM TR20 WHERE e= 0 ");
    /**
     * Selects rows whose ff is still 0, the same filter the paged queries use.
     */
    static final String selectTr20Inactive = (selectAllPrefix + " FROM TR20 WHERE " + activeOnly);
    static final String setTr20FlagOn = ("UPDATE TR20" + setFlagOn + " WHERE a= cast(? as integer) ");
    static final String createTr21Table = "CREATE TABLE IF NOT EXISTS TR21 (a INTEGER DEFAULT 0,b INTEGER DEFAULT 0,c REAL DEFAULT 0 ,ff INTEGER DEFAULT 0)";
    static final String createTr22Table = new StringBuilder("CREATE TABLE IF NOT EXISTS TR22(").append("a INTEGER DEFAULT 0,b INTEGER DEFAULT 0,c TEXT,").append("d INTEGER DEFAULT 0,e INTEGER DEFAULT 0,ff INTEGER DEFAULT 0)").toString();
    static final String insertTr22 = new StringBuilder("INSERT INTO TR22(a,b,c,d,e,ff) VALUES (?,?,?,?,?,0)").toString();
    static final String updateTr22D = new StringBuilder("UPDATE TR22 SET d==?,ff=0 WHERE a= cast(? as integer) ").toString();
    static final String updateTr22E = new StringBuilder("UPDATE TR22 SET e==?,ff=0 WHERE a= cast(? as integer) ").toString();
    static final String updateTr22B = new StringBuilder("UPDATE TR22 SET b==?,ff=0 WHERE a= cast(? as integer) ").toString();
    static final String selectTr22ById = (selectAllPrefix + " FROM TR22 WHERE a= cast(? as integer) ");
    /**
     * Has no key filter; only a row count is bound.
     */
    static final String selectTr22Limit = (((selectAllPrefix + " FROM TR22 WHERE " + activeOnly) + limitSuffix));
    static final String setTr22FlagOn = ("UPDATE TR22" + setFlagOn + " WHERE a= cast(? as integer) ");
    /**
     * Counts rows for one c whose b is positive; countTr22CD does the same for d, and the next two
     * count across all rows.
     */
    static final String countTr22CB = " SELECT count(a) FROM TR22 WHERE c=? AND b>0";
    static final String countTr22CD = " SELECT count(a) FROM TR22 WHERE c=? AND d>0";
    static final String countTr22B = " SELECT count(a) FROM TR22 WHERE b>0";
    static final String countTr22D = " SELECT count(a) FROM TR22 WHERE d>0";
    /**
     * Returns the row with the largest b, or none on an empty table.
     */
    static final String selectTr22Latest = (selectAllPrefix + " FROM TR22 ORDER BY b DESC LIMIT 1");

    /**
     * Package-private constructor; every member is static, so no instance is needed to read them.
     */
    SqlStatements() {
    }

}
