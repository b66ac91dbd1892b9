/*
 * Builds rows for an export. queryData assembles native SQL over HR tables, narrows it by excluded
 * depemp ids and by the current user's authorized admin orgs, and returns a DataSet.
 * queryOrgNumber maps org ids to org numbers, and getOrgFilter flattens the user's data-rule
 * filter into a comma-separated string. queryData may create up to two primary-key temp tables on
 * the hr route and closes them in its finally block on every exit. The three methods are
 * independent and can be called in any order.
 */
package kd.opmc.pmd.business.domain.exportinitdata.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DBRoute;
import kd.bos.db.pktemptable.PKTempTable;
import kd.bos.db.pktemptable.PKTempTables;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.ConfigurationUtil;
import kd.hr.hbp.business.openservicehelper.permission.HRPermissionServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.opmc.pbs.business.external.hrcs.IHRCSDataPermissionService;
import kd.opmc.pbs.business.external.hrcs.impl.HRCSDataPermissionServiceImpl;
import kd.opmc.pmd.business.domain.perffile.service.PerffileDomainService;

public class ExportInItDataService {
    private static final Log LOG = LogFactory.getLog(
            ExportInItDataService.class);
    public DataSet queryData() {
        // The query starts from current, primary employee-position relations and inner-joins the
        // ermanfile, depemp (with the same admin org), employee and position rows. The admin org
        // is left-joined, so a missing org still yields a row with null orgnumber and orgname. The
        // string ends inside the WHERE clause, which is why every later addition begins with "
        // and".
        String sql = "select \n" +
                " e.fid id,\n" +
                "      the.FEMPNUMBER empnumber,\n" +
                "      f.fname ermname,\n" +
                "      thd.fadminorgid dempid,\n" +
                "      o.fnumber orgnumber,\n" +
                "      o.fname orgname,\n" +
                "      them.fnumber posinumber,\n" +
                "      them.fname posiname,\n" +
                "      f.forgid buid\n" +
                "   from\n" +
                "      t_hrpi_empposorgrel e \n" +
                "   left JOIN\n" +
                "      t_haos_adminorg o \n" +
                "         ON o.fid = e.fadminorgid \n" +
                "   inner JOIN\n" +
                "      t_hrpi_ermanfile f \n" +
                "         on f.fempposrelid = e.fid \n" +
                "   inner join t_hrpi_depemp thd \n" +
                "     on e.fdepempid = thd.fid \n" +
                "        and thd.fadminorgid = e.fadminorgid\n" +
                "   inner join t_hrpi_employee the\n" +
                "  on e.femployeeid = the.fid \n" +
                "      inner join t_hbpm_position them\n" +
                "     on them.fid = thd.fpositionid\n" +
                "   WHERE\n" +
                "      e.fiscurrentversion = '1' and e.fisprimary = '1'\n" +
                "      AND f.fbusinessstatus = '1'  \n" +
                "      and f.finitstatus = '2'\n" +
                "      and f.fiscurrentversion  = '1'\n";


        // Positional parameters are collected in the same order as the ? markers appended below:
        // depemp ids first, then admin org ids.
        List<Object> paramList = new ArrayList<>(16);
        PKTempTable depEmpTempTable = null;
        PKTempTable adminOrgTempTable = null;
        // One threshold, read from configuration with a default of 1000, decides for both filters
        // whether ids go inline or into a temp table. With the default, 1500 depemp ids use a temp
        // table and 1000 stay inline.
        Integer tempThreshold = ConfigurationUtil.getInteger("orm.opt.in.threshold",1000);
        // Depemp ids returned here are excluded from the export. A null or empty result adds no
        // exclusion clause.
        List<Long> depEmpIdList = new PerffileDomainService().getExistenceDepempIds();
        try{
            if(depEmpIdList != null && !depEmpIdList.isEmpty()){
                // 超过阈值时改用临时表过滤
                if(depEmpIdList.size() > tempThreshold){
                    // The temp table is created and filled before its name is spliced into a NOT
                    // IN subquery. Its ids add nothing to paramList.
                    depEmpTempTable = PKTempTables.createPKLong(DBRoute.of("hr"));
                    depEmpTempTable.insert(depEmpIdList);
                    String tempTableName = depEmpTempTable.getName();
                    sql += " and thd.fid not in ( select fid from "+tempTableName+")\n";
                }else{
                    StringBuilder builder = new StringBuilder();
                    for(Long ignored : depEmpIdList){
                        builder.append("?,");
                    }
                    // Drops the trailing comma, so three ids give "?,?,?".
                    String substring = builder.substring(0, builder.length() - 1);
                    sql +=" and thd.fid not in ("+substring+")\n";
                    paramList.addAll(depEmpIdList);
                }
            }

            // Fetches the admin orgs the current user may access for pmd_perffile through the
            // affiliateadminorg field.
            AuthorizedOrgResult authorizedAdminOrgSet = HRPermissionServiceHelper
                    .getAuthorizedAdminOrgSet(
                                                        RequestContext.get().getCurrUserId(),
                                                        "24E05ECYZ6K0","pmd_perffile",
                                                        "47150e89000000ac","affiliateadminorg");
            // A user with permission on all orgs gets no org restriction.
            if(!authorizedAdminOrgSet.isHasAllOrgPerm()){
                List<Long> authorizedAdminOrgIds = authorizedAdminOrgSet.getHasPermOrgs();
                if(authorizedAdminOrgIds.size() > tempThreshold){
                    adminOrgTempTable = PKTempTables.createPKLong(DBRoute.of("hr"));
                    adminOrgTempTable.insert(authorizedAdminOrgIds);
                    String tempTableName = adminOrgTempTable.getName();
                    sql += " and thd.fadminorgid in ( select fid from "+tempTableName+")\n";
                }else if(authorizedAdminOrgIds.isEmpty()){
                    // No permitted org: the query returns no row.
                    sql += " and 1 = 0\n";
                }else{
                    StringBuilder builder = new StringBuilder();
                    for(Object ignored : authorizedAdminOrgIds){
                        builder.append("?,");
                    }
                    String substring = builder.substring(0, builder.length() - 1);
                    sql +=" and thd.fadminorgid in ("+substring+")\n";
                    paramList.addAll(authorizedAdminOrgIds);
                }
            }

            LOG.info("===============================");
            LOG.info(sql);
            LOG.info("===============================");

            // When no ids were placed inline, the query runs with null parameters.
            if(paramList.isEmpty()){
                return HRDBUtil.queryDataSet("opmc_ExportInItDataService_queryData",
                        DBRoute.of("hr"),
                        sql, null );
            }else{
                return HRDBUtil.queryDataSet("opmc_ExportInItDataService_queryData",
                        DBRoute.of("hr"),
                        sql, paramList.toArray() );
            }
        }finally {
            // Each table is checked for null because it exists only when its id list exceeded the
            // threshold.
            if(depEmpTempTable != null){
                depEmpTempTable.close();
            }
            if(null != adminOrgTempTable){
                adminOrgTempTable.close();
            }
        }
    }

    /**
     * Returns the data-rule filter's value as a comma-joined string when that value is a Set; for
     * example, {10, 20} gives "10,20" in the set's iteration order. No rule, a null value, a
     * non-Set value or an empty set all give an empty string.
     */
    public String getOrgFilter() {
        StringBuilder stringBuilder = new StringBuilder();

        IHRCSDataPermissionService service = new HRCSDataPermissionServiceImpl();
        QFilter dataRuleFilter = service.getDataRule(
                RequestContext.get().getCurrUserId(),
                "24E05ECYZ6K0",
                "pmd_perffile",
                "47150e89000000ac",null);
        if (dataRuleFilter == null || dataRuleFilter.getValue() == null || !(dataRuleFilter.getValue() instanceof Set)) {
            return stringBuilder.toString();
        }
        Set params = (Set) dataRuleFilter.getValue();
        if (params == null || params.isEmpty()) {
            return stringBuilder.toString();
        }
        int index = 0;
        for (Object param : params) {
            stringBuilder.append(param);
            if (index != params.size() - 1) {
                stringBuilder.append(",");
            }
            index++;
        }
        return stringBuilder.toString();
    }

    /**
     * Maps org id to org number from t_ORG_ORG on the sys route. Ids are de-duplicated first, so
     * [5, 5, 7] adds " and fid in (5,7)". A null or empty list adds no condition, so every org row
     * is read.
     */
    public Map<Long, String> queryOrgNumber(List<Long> params) {
        Map<Long, String> resultMap = new HashMap<>(16);
        String sql = "select fid id,fnumber number from t_ORG_ORG where 1=1";
        if (params != null && !params.isEmpty()) {
            List<Long> paramSets = params.stream().distinct().collect(Collectors.toList());
            StringBuilder stringBuilder = new StringBuilder();
            for (int index = 0; index < paramSets.size(); index++) {
                stringBuilder.append(paramSets.get(index));
                if (index != paramSets.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            // The ids are joined into a String before formatting, so MessageFormat inserts them as
            // they are rather than formatting numbers with grouping separators.
            sql = sql + MessageFormat.format(" and fid in ({0})\n",stringBuilder.toString());
        }
        DataSet rows = HRDBUtil.queryDataSet("opmc_ExportInItDataService_queryOrgNumber",
                DBRoute.of("sys"), sql, null);

        // If an id appears in more than one row, the last row read replaces the earlier value.
        for (Row row : rows) {
            resultMap.put(
                    row.getLong("id"),
                    row.getString("number"));
        }
        rows.close();
        return resultMap;
    }

}
