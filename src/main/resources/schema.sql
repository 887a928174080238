-- 地址匹配用到的表：标准地址表和回填外键的表
create table am_pyss_task (id varchar(64) primary key, task_name varchar(500));
create table AM_PYSS_ACTPOP (id varchar(64) primary key, address varchar(500), address_id varchar(64), t_id varchar(64), u_id varchar(64));
create table AM_PYSS_BUILDING_D (id varchar(64) primary key, address varchar(500), address_id varchar(64));
create table AM_PYSS_BUILDING_T (id varchar(64) primary key, address varchar(500), address_id varchar(64), d_id varchar(64));
create table AM_PYSS_UNITSANDBUILDING (id varchar(64) primary key, address varchar(500), address_id varchar(64), d_id varchar(64), t_id varchar(64));
