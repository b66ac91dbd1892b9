-- Stand-in HR database: the tables that the module's native SQL reads (ExportInItDataService).
create table if not exists t_hrpi_empposorgrel (fid bigint primary key, fadminorgid bigint, fdepempid bigint,
    femployeeid bigint, fiscurrentversion char(1), fisprimary char(1));
create table if not exists t_haos_adminorg (fid bigint primary key, fnumber varchar(50), fname varchar(200));
create table if not exists t_hrpi_ermanfile (fid bigint primary key, fname varchar(200), forgid bigint,
    fempposrelid bigint, fbusinessstatus char(1), finitstatus char(1), fiscurrentversion char(1));
create table if not exists t_hrpi_depemp (fid bigint primary key, fadminorgid bigint, fpositionid bigint);
create table if not exists t_hrpi_employee (fid bigint primary key, fempnumber varchar(50));
create table if not exists t_hbpm_position (fid bigint primary key, fnumber varchar(50), fname varchar(200));
create table if not exists t_org_org (fid bigint primary key, fnumber varchar(50));
