-- Stand-in data for the stub server (stubs.StubServer), not real data.
-- It stands in for the databases behind the app's three services: the central service (Web_URL:
-- users, companies, branches, stores, store items, news, adverts, orders), the agent service
-- (WebAgentApp_URL: the agent's own books, kept here as company 0) and the per-company services
-- (APIDomain: companies 1 and 2). Loaded into an in-memory H2 database (MODE=MSSQLServer) at start
-- and on every reset. Bulk rows are generated with SYSTEM_RANGE; every date is relative to
-- CURRENT_DATE, so "today" always has data.

-- ---------------------------------------------------------------- central service
CREATE TABLE app_user (UserId INT PRIMARY KEY, UserName VARCHAR(50) NOT NULL, Password VARCHAR(50) NOT NULL,
    Name VARCHAR(100), CustomerAccountId INT, UsePharmacyFunctions INT, UseStoreFunctions INT);
INSERT INTO app_user VALUES (1, 'admin', '1234', 'Al Noor Pharmacy', 1005, 1, 1),
 (2, 'shifa', '4321', 'Al Shifa Pharmacy', 1001, 1, 1);

CREATE TABLE customer (CustomerId INT PRIMARY KEY, CustomerName VARCHAR(100), CustomerNameA VARCHAR(100),
    CountryName VARCHAR(50), CountryNameA VARCHAR(50), CityName VARCHAR(50), CityNameA VARCHAR(50),
    Address1 VARCHAR(100), Address2 VARCHAR(100), Tel1 VARCHAR(30), Tel2 VARCHAR(30), Fax VARCHAR(30),
    Email VARCHAR(100), Website VARCHAR(100), ContactName VARCHAR(100), ContactPhone VARCHAR(30),
    EndDateMobileContract VARCHAR(10), DBconn VARCHAR(100), LogoName VARCHAR(50), LastUpdate TIMESTAMP);
INSERT INTO customer VALUES
 (1, 'Al Noor Pharmacy Group', 'مجموعة صيدليات النور', 'Jordan', 'الأردن', 'Amman', 'عمان',
  'Abdali, King Hussein St 12', 'Floor 2', '065100100', '065100101', '065100102', 'info@alnoor.example',
  'www.alnoor.example', 'Ahmad Saleh', '0791000001', '2030/12/31', 'stub://company1', 'logo1.png',
  DATEADD('MINUTE', -5, LOCALTIMESTAMP)),
 (2, 'Al Shifa Medical Center', 'مركز الشفاء الطبي', 'Jordan', 'الأردن', 'Irbid', 'إربد',
  'University St 40', '', '027200200', '', '', 'contact@alshifa.example',
  'www.alshifa.example', 'Khaled Omari', '0772000002', '2029/06/30', 'stub://company2', 'logo2.png',
  DATEADD('MINUTE', -90, LOCALTIMESTAMP));

CREATE TABLE user_customer (UserId INT, CustomerId INT, UserFullName VARCHAR(100), UserFullNameA VARCHAR(100),
    PRIMARY KEY (UserId, CustomerId));
INSERT INTO user_customer VALUES (1, 1, 'Ahmad Saleh', 'أحمد صالح'), (1, 2, 'Ahmad Saleh (Irbid)', 'أحمد صالح (إربد)'),
 (2, 2, 'Khaled Omari', 'خالد العمري');

CREATE TABLE branch (BranchId INT PRIMARY KEY, CustomerId INT, BranchName VARCHAR(100), BranchNameA VARCHAR(100),
    Address VARCHAR(100), Tel1 VARCHAR(30), ContactName VARCHAR(100), SmartSysBranchOrder INT, IsNotBranch INT);
INSERT INTO branch VALUES
 (1, 1, 'Main Branch', 'الفرع الرئيسي', 'Amman - Abdali', '065100100', 'Ahmad Saleh', 1, 0),
 (2, 1, 'Sweifieh Branch', 'فرع الصويفية', 'Amman - Sweifieh', '065100200', 'Sara Nasser', 2, 0),
 (3, 1, 'Zarqa Branch', 'فرع الزرقاء', 'Zarqa - New Zarqa', '053900300', 'Omar Haddad', 3, 0),
 (4, 2, 'Irbid Branch', 'فرع إربد', 'Irbid - University St', '027200200', 'Khaled Omari', 1, 0);

CREATE TABLE store (StoreId INT PRIMARY KEY, StoreName VARCHAR(100), StoreNameA VARCHAR(100), Address1 VARCHAR(100),
    Address2 VARCHAR(100), Tel1 VARCHAR(30), Tel2 VARCHAR(30), Fax VARCHAR(30), Email VARCHAR(100),
    Website VARCHAR(100), ContactName VARCHAR(100), ContactPhone VARCHAR(30), Logo VARCHAR(20),
    CanMakeOrder INT, CanViewItems INT);
INSERT INTO store VALUES
 (1, 'Al Razi Drug Store', 'مستودع الرازي للأدوية', 'Amman - Marka', 'Industrial Area', '064890001', '064890002',
  '064890003', 'orders@alrazi.example', 'www.alrazi.example', 'Yousef Razi', '0795550001', '.png', 1, 1),
 (2, 'Jordan Medical Warehouse', 'مستودع الأردن الطبي', 'Amman - Sahab', '', '064020001', '', '',
  'sales@jmw.example', 'www.jmw.example', 'Rami Khalil', '0785550002', '.png', 1, 1),
 (3, 'Al Amal Trading', 'الأمل التجارية', 'Zarqa - Awajan', '', '053650001', '', '', 'amal@amal.example', '',
  'Hani Amal', '0775550003', '.png', 0, 1),
 (4, 'Green Valley Cosmetics', 'الوادي الأخضر للتجميل', 'Irbid - Husn St', '', '027100001', '', '', '', '',
  'Mona Saeed', '0795550004', '', 0, 0);

-- 20 base item names, shared by the generated item lists
CREATE TABLE base_name (N INT PRIMARY KEY, Name VARCHAR(60), NameA VARCHAR(60));
INSERT INTO base_name VALUES
 (0, 'Paracetamol 500mg Tab', 'باراسيتامول 500 ملغ'), (1, 'Amoxicillin 250mg Caps', 'أموكسيسيلين 250 ملغ'),
 (2, 'Ibuprofen 400mg Tab', 'ايبوبروفين 400 ملغ'), (3, 'Vitamin C 1000mg', 'فيتامين سي 1000 ملغ'),
 (4, 'Omeprazole 20mg Caps', 'أوميبرازول 20 ملغ'), (5, 'Metformin 850mg Tab', 'ميتفورمين 850 ملغ'),
 (6, 'Cetirizine 10mg Tab', 'سيتريزين 10 ملغ'), (7, 'Azithromycin 500mg Tab', 'أزيثرومايسين 500 ملغ'),
 (8, 'Salbutamol Inhaler', 'بخاخ سالبوتامول'), (9, 'Loratadine 10mg Tab', 'لوراتادين 10 ملغ'),
 (10, 'Diclofenac Gel 50g', 'جل ديكلوفيناك 50 غ'), (11, 'Cough Syrup 100ml', 'شراب السعال 100 مل'),
 (12, 'Zinc 50mg Tab', 'زنك 50 ملغ'), (13, 'Folic Acid 5mg Tab', 'حمض الفوليك 5 ملغ'),
 (14, 'Aspirin 100mg Tab', 'أسبرين 100 ملغ'), (15, 'Atorvastatin 20mg Tab', 'أتورفاستاتين 20 ملغ'),
 (16, 'Amlodipine 5mg Tab', 'أملوديبين 5 ملغ'), (17, 'Saline Nasal Spray', 'بخاخ أنف ملحي'),
 (18, 'Baby Cream 50g', 'كريم أطفال 50 غ'), (19, 'Eye Drops 10ml', 'قطرة عين 10 مل');

CREATE TABLE store_item (StoreId INT, ItemId INT, Code VARCHAR(20), ItemName VARCHAR(100), QtyStock DECIMAL(18,3),
    CostPrice DECIMAL(18,3), AvgCost DECIMAL(18,3), SalePrice DECIMAL(18,3), SalePrice2 DECIMAL(18,3),
    Tax DECIMAL(18,3), Sochet VARCHAR(20), OrderLevel DECIMAL(18,3), ItemActive VARCHAR(5), Notes VARCHAR(100),
    SupplierName VARCHAR(100), SupplierNameE VARCHAR(100), SupplierCode VARCHAR(20), Exp1 VARCHAR(10),
    Exp2 VARCHAR(10), Bonus1 VARCHAR(10), Bonus2 VARCHAR(10), CASHDISC INT, ImageName VARCHAR(50),
    BranchId INT, PRIMARY KEY (StoreId, ItemId));
-- store 1: 40 items, store 2: 30, store 3: 12, store 4: 5; ItemId is global (StoreId * 1000 + n)
INSERT INTO store_item
SELECT s.StoreId, s.StoreId * 1000 + r.X, 'S' || s.StoreId || LPAD(CAST(r.X AS VARCHAR), 3, '0'),
    b.Name || CASE WHEN r.X > 20 THEN ' Pack ' || ((r.X - 1) / 20 + 1) ELSE '' END,
    MOD(r.X * 13, 50), 1 + MOD(r.X * 37, 200) / 10.0, (1 + MOD(r.X * 37, 200) / 10.0) * 1.02,
    ROUND((1 + MOD(r.X * 37, 200) / 10.0) * 1.25, 2), ROUND((1 + MOD(r.X * 37, 200) / 10.0) * 1.15, 2),
    CASE MOD(r.X, 3) WHEN 0 THEN 0 WHEN 1 THEN 4 ELSE 16 END, '10', 10, '1', '',
    CASE s.StoreId WHEN 1 THEN 'مستودع الرازي للأدوية' WHEN 2 THEN 'مستودع الأردن الطبي' WHEN 3 THEN 'الأمل التجارية' ELSE 'الوادي الأخضر للتجميل' END,
    s.StoreName, 'ST' || s.StoreId,
    FORMATDATETIME(DATEADD('MONTH', 6 + MOD(r.X, 18), CURRENT_DATE), 'yyyy/MM/dd'),
    CASE WHEN MOD(r.X, 2) = 0 THEN FORMATDATETIME(DATEADD('MONTH', 12 + MOD(r.X, 12), CURRENT_DATE), 'yyyy/MM/dd') ELSE '' END,
    CASE MOD(r.X, 3) WHEN 0 THEN '10+1' WHEN 1 THEN '' ELSE '5+1' END,
    CASE MOD(r.X, 4) WHEN 0 THEN '20+3' WHEN 1 THEN 'NET' ELSE '' END,
    CASE MOD(r.X, 5) WHEN 0 THEN 5 ELSE 0 END,
    CASE WHEN s.StoreId = 1 AND MOD(r.X, 4) <> 0 THEN 'item' || (1 + MOD(r.X, 3)) || '.png' ELSE '' END,
    CASE WHEN MOD(r.X, 10) = 0 THEN 1 ELSE 0 END
FROM store s JOIN SYSTEM_RANGE(1, 40) r ON r.X <= CASE s.StoreId WHEN 1 THEN 40 WHEN 2 THEN 30 WHEN 3 THEN 12 ELSE 5 END
JOIN base_name b ON b.N = MOD(r.X - 1, 20);

CREATE TABLE news (Id INT PRIMARY KEY, Name VARCHAR(100), NameA VARCHAR(100), Description VARCHAR(1000),
    DescriptionA VARCHAR(1000), Img1 VARCHAR(20), published_Date DATE, Sort INT);
INSERT INTO news VALUES
 (1, 'New branch opened in Zarqa', 'افتتاح فرع جديد في الزرقاء', 'Our third branch is now open in New Zarqa.', 'تم افتتاح فرعنا الثالث في الزرقاء الجديدة.', '.png', DATEADD('DAY', -2, CURRENT_DATE), 1),
 (2, 'Winter flu season', 'موسم الإنفلونزا الشتوي', 'Flu vaccines are available in all branches.', 'لقاحات الإنفلونزا متوفرة في جميع الفروع.', '.png', DATEADD('DAY', -10, CURRENT_DATE), 2),
 (3, 'System update', 'تحديث النظام', 'The mobile service was updated with new reports.', 'تم تحديث خدمة الهاتف بتقارير جديدة.', '.png', DATEADD('DAY', -30, CURRENT_DATE), 3),
 (4, 'Holiday opening hours', 'ساعات العمل في العطلة', 'Branches open from 10 am to 6 pm during the holiday.', 'تفتح الفروع من 10 صباحا حتى 6 مساء خلال العطلة.', '', DATEADD('DAY', -45, CURRENT_DATE), 4);

CREATE TABLE advert (Id INT PRIMARY KEY, Name VARCHAR(100), NameA VARCHAR(100), Description VARCHAR(1000),
    DescriptionA VARCHAR(1000), Img1 VARCHAR(20), published_Date DATE, Sort INT);
INSERT INTO advert VALUES
 (1, 'Vitamin offer 10+1', 'عرض الفيتامينات 10+1', 'Buy ten packs of vitamins and get one free.', 'اشتر عشر عبوات من الفيتامينات واحصل على واحدة مجانا.', '.png', DATEADD('DAY', -1, CURRENT_DATE), 1),
 (2, 'Baby care week', 'أسبوع العناية بالطفل', 'Discounts on baby care products all week.', 'خصومات على منتجات العناية بالطفل طوال الأسبوع.', '.png', DATEADD('DAY', -7, CURRENT_DATE), 2),
 (3, 'Free blood pressure check', 'فحص ضغط مجاني', 'Free blood pressure check in the Main Branch every Friday.', 'فحص ضغط الدم مجانا في الفرع الرئيسي كل جمعة.', '', DATEADD('DAY', -20, CURRENT_DATE), 3);

-- orders of the central service, in the shape the app's own SQL writes (OrderModel.FilltoPost)
CREATE SCHEMA dbo;
CREATE TABLE dbo.tblOrders ([Id] INT, [StoreId] INT, [Id_CustId_SalesmanId] VARCHAR(60), [CustId] INT,
    [CustName] VARCHAR(200), [CustCode] VARCHAR(50), [Code] VARCHAR(50), [OrderLocation] VARCHAR(200),
    [Note] VARCHAR(1000), [Date] VARCHAR(20), [Status] VARCHAR(20), [Salesman] VARCHAR(100), [SalesmanId] INT,
    [SalesmanCode] VARCHAR(50), [Amount] DECIMAL(18,3), [Tax] DECIMAL(18,3), [Total] DECIMAL(18,3),
    [Bonus] DECIMAL(18,3), [StatusDate] VARCHAR(20), [no] INT, [Actionstate] INT, [IsReserve] INT,
    [InvDiscount] DECIMAL(18,3), [WithTax] INT, [InvWholesale] INT, [InvoiceDiscount] DECIMAL(18,3),
    [iscash] INT, [PayMode] INT, [InventoryName] VARCHAR(100), [InventoryId] INT, [CashPayment] DECIMAL(18,3),
    [Rest] DECIMAL(18,3));
-- 16 positional columns, in the order of the app's line INSERT
CREATE TABLE dbo.tblOrdersDetails ([Id] INT, [StoreId] INT, [Id_CustId_SalesmanId] VARCHAR(60), [OrdersId] INT,
    [ItemId] INT, [ItemName] VARCHAR(200), [ItemCode] VARCHAR(50), [Quantity] DECIMAL(18,3), [Price] DECIMAL(18,3),
    [Tax] DECIMAL(18,3), [Bonus] DECIMAL(18,3), [Discount] DECIMAL(18,3), [RecordTotal] DECIMAL(18,3),
    [Offer1] VARCHAR(20), [Offer2] VARCHAR(20), [Offer3] VARCHAR(20));
-- 7 orders: 6 by salesman 1 (the login user), 1 by salesman 2; customers are agent accounts (company 0)
INSERT INTO dbo.tblOrders
SELECT 1000 + o.N, o.StoreId,
    FORMATDATETIME(DATEADD('HOUR', 10, CAST(DATEADD('DAY', -o.Ago, CURRENT_DATE) AS TIMESTAMP)), 'yyyyMMddHHmmss') || '_' || o.CustId || '_' || o.SalesmanId,
    o.CustId, o.CustName, 'C' || o.CustId, '-1', '', o.Note, FORMATDATETIME(DATEADD('DAY', -o.Ago, CURRENT_DATE), 'yyyy/MM/dd'),
    CASE WHEN o.Actionstate = -1 THEN 'Unposted' ELSE 'Posted' END, o.Salesman, o.SalesmanId, '', 0, 0, 0, 0,
    FORMATDATETIME(DATEADD('HOUR', 10, CAST(DATEADD('DAY', -o.Ago, CURRENT_DATE) AS TIMESTAMP)), 'yyyyMMddHHmmss'),
    0, o.Actionstate, 0, 0, 1, 0, 0, o.IsCash, o.PayMode, '', 0, 0, 0
FROM (VALUES
    (1, 1, 1001, 'Al Shifa Pharmacy', 'Deliver before noon', 'admin', 1, 1, 2, 1, 1),
    (2, 1, 1002, 'Al Hayat Pharmacy', '', 'admin', 1, 0, 4, 0, 2),
    (3, 2, 1003, 'Al Salam Pharmacy', 'Call before delivery', 'admin', 1, -1, 6, 1, 1),
    (4, 1, 1004, 'Al Amal Pharmacy', '', 'admin', 1, -1, 9, 0, 2),
    (5, 2, 1005, 'Al Noor Pharmacy', 'Urgent', 'admin', 1, -1, 15, 1, 1),
    (6, 1, 1001, 'Al Shifa Pharmacy', '', 'admin', 1, -1, 60, 0, 2),
    (7, 1, 1002, 'Al Hayat Pharmacy', '', 'Rami', 2, -1, 3, 1, 1)
) AS o(N, StoreId, CustId, CustName, Note, Salesman, SalesmanId, Actionstate, Ago, IsCash, PayMode);
INSERT INTO dbo.tblOrdersDetails
SELECT -1, o.StoreId, o.Id_CustId_SalesmanId, o.Id, si.ItemId, si.ItemName, si.Code, 1 + MOD(o.Id + r.X, 5) * 2,
    si.SalePrice, si.Tax, CASE WHEN MOD(r.X, 2) = 0 THEN 1 ELSE 0 END, 0,
    ROUND((1 + MOD(o.Id + r.X, 5) * 2) * si.SalePrice * (1 + si.Tax / 100), 3), si.Bonus1,
    CASE WHEN si.Bonus2 = 'NET' THEN '' ELSE si.Bonus2 END, ''
FROM dbo.tblOrders o JOIN SYSTEM_RANGE(1, 3) r ON r.X <= 2 + MOD(o.Id, 2)
JOIN store_item si ON si.StoreId = o.StoreId AND si.ItemId = o.StoreId * 1000 + MOD(o.Id * 7 + r.X * 5, 12) + 1;
UPDATE dbo.tblOrders o SET
    Amount = (SELECT SUM(d.Quantity * d.Price) FROM dbo.tblOrdersDetails d WHERE d.Id_CustId_SalesmanId = o.Id_CustId_SalesmanId),
    Tax = (SELECT SUM(d.Quantity * d.Price * d.Tax / 100) FROM dbo.tblOrdersDetails d WHERE d.Id_CustId_SalesmanId = o.Id_CustId_SalesmanId),
    Total = (SELECT SUM(d.RecordTotal) FROM dbo.tblOrdersDetails d WHERE d.Id_CustId_SalesmanId = o.Id_CustId_SalesmanId),
    Bonus = (SELECT SUM(d.Bonus) FROM dbo.tblOrdersDetails d WHERE d.Id_CustId_SalesmanId = o.Id_CustId_SalesmanId);
UPDATE dbo.tblOrders SET CashPayment = CASE WHEN iscash = 1 THEN Total ELSE 0 END,
    Rest = CASE WHEN iscash = 1 THEN 0 ELSE Total END;

-- ---------------------------------------------------------------- company books
-- CompanyId 0 = the agent's own books (agent service), 1 and 2 = the two companies (per-company services)
CREATE TABLE co_user (CompanyId INT, Id INT, OrderNo INT, UserName VARCHAR(50), UserNameA VARCHAR(50), Code VARCHAR(20),
    PRIMARY KEY (CompanyId, OrderNo));
-- OrderNo starts at 2: the invoices screen sends (spinner position + 1), and position 1 is the first user
INSERT INTO co_user VALUES
 (0, 1, 2, 'Agent Sales', 'مبيعات الوكيل', 'A01'),
 (1, 11, 2, 'Admin', 'المدير', 'U01'), (1, 12, 3, 'Ahmad', 'أحمد', 'U02'),
 (1, 13, 4, 'Sara', 'سارة', 'U03'), (1, 14, 5, 'Omar', 'عمر', 'U04'),
 (2, 21, 2, 'Khaled', 'خالد', 'K01'), (2, 22, 3, 'Lina', 'لينا', 'K02');

-- AccountType: 1 customers, 2 suppliers, 3 expenses, 4 cash and banks
CREATE TABLE account (CompanyId INT, OrderNo INT, ParentOrderNo INT, AccountLevel INT, AccountCode VARCHAR(20),
    AccountName VARCHAR(100), EngAccountName VARCHAR(100), AccountType INT, Disc VARCHAR(20), AccountNo VARCHAR(20),
    Phone1 VARCHAR(30), InitDebit DECIMAL(18,3), InitCredit DECIMAL(18,3), PRIMARY KEY (CompanyId, OrderNo));
INSERT INTO account
SELECT c.X, m.OrderNo, 0, 1, CAST(m.OrderNo AS VARCHAR), m.NameA, m.Name, m.OrderNo, '0', CAST(m.OrderNo AS VARCHAR), '', 0, 0
FROM SYSTEM_RANGE(0, 2) c, (VALUES (1, 'Customers', 'العملاء'), (2, 'Suppliers', 'الموردون'),
    (3, 'Expenses', 'المصاريف'), (4, 'Cash and Banks', 'النقد والبنوك')) AS m(OrderNo, Name, NameA);
INSERT INTO account VALUES
 (0, 1001, 1, 2, '10001', 'صيدلية الشفاء', 'Al Shifa Pharmacy', 1, '0', '10001', '0791110001', 0, 0),
 (0, 1002, 1, 2, '10002', 'صيدلية الحياة', 'Al Hayat Pharmacy', 1, '0', '10002', '0791110002', 150, 0),
 (0, 1003, 1, 2, '10003', 'صيدلية السلام', 'Al Salam Pharmacy', 1, '0', '10003', '0791110003', 0, 0),
 (0, 1004, 1, 2, '10004', 'صيدلية الأمل', 'Al Amal Pharmacy', 1, '0', '10004', '0791110004', 0, 75),
 (0, 1005, 1, 2, '10005', 'صيدلية النور', 'Al Noor Pharmacy', 1, '0', '10005', '0791110005', 500, 0),
 (0, 201, 2, 2, '20001', 'صناعات الخليج الدوائية', 'Gulf Pharma Industries', 2, '0', '20001', '064100001', 0, 0),
 (0, 202, 2, 2, '20002', 'مختبرات الشام', 'Levant Laboratories', 2, '0', '20002', '064100002', 0, 0),
 (0, 203, 2, 2, '20003', 'النيل الطبية', 'Nile Medical', 2, '0', '20003', '064100003', 0, 0),
 (1, 1001, 1, 2, '10001', 'صيدلية الروضة', 'Al Rawda Pharmacy', 1, '0', '10001', '0792220001', 0, 0),
 (1, 1002, 1, 2, '10002', 'مستشفى الأمل', 'Al Amal Hospital', 1, '0', '10002', '0792220002', 1200, 0),
 (1, 1003, 1, 2, '10003', 'عيادة الرحمة', 'Al Rahma Clinic', 1, '0', '10003', '0792220003', 0, 0),
 (1, 201, 2, 2, '20001', 'مستودع الرازي للأدوية', 'Al Razi Drug Store', 2, '0', '20001', '064890001', 0, 3000),
 (1, 202, 2, 2, '20002', 'شركة الأمل التجارية', 'Al Amal Trading Co', 2, '0', '20002', '053650001', 0, 0),
 (1, 203, 2, 2, '20003', 'مستودع الأردن الطبي', 'Jordan Medical Warehouse', 2, '0', '20003', '064020001', 0, 0),
 (1, 301, 3, 2, '30001', 'الإيجار', 'Rent', 3, '0', '30001', '', 0, 0),
 (1, 302, 3, 2, '30002', 'الرواتب', 'Salaries', 3, '0', '30002', '', 0, 0),
 (1, 303, 3, 2, '30003', 'الكهرباء والماء', 'Electricity and Water', 3, '0', '30003', '', 0, 0),
 (1, 401, 4, 2, '40001', 'الصندوق', 'Cash Box', 4, '0', '40001', '', 2500, 0),
 (1, 402, 4, 2, '40002', 'البنك العربي', 'Arab Bank', 4, '0', '40002', '', 10000, 0),
 (2, 1001, 1, 2, '10001', 'مركز إربد الصحي', 'Irbid Health Center', 1, '0', '10001', '0773330001', 0, 0),
 (2, 201, 2, 2, '20001', 'إربد للتجهيزات الطبية', 'Irbid Medical Supplies', 2, '0', '20001', '027300001', 0, 900),
 (2, 202, 2, 2, '20002', 'مستودع الشمال للأدوية', 'North Drug Store', 2, '0', '20002', '027300002', 0, 0),
 (2, 301, 3, 2, '30001', 'الإيجار', 'Rent', 3, '0', '30001', '', 0, 0),
 (2, 302, 3, 2, '30002', 'الرواتب', 'Salaries', 3, '0', '30002', '', 0, 0),
 (2, 401, 4, 2, '40001', 'الصندوق', 'Cash Box', 4, '0', '40001', '', 800, 0);
-- generated customers: company 0 up to 1040, company 1 up to 1260 (272 accounts in all), company 2 up to 1030
INSERT INTO account
SELECT 0, 1000 + X, 1, 2, CAST(10000 + X AS VARCHAR), 'صيدلية ' || LPAD(CAST(X AS VARCHAR), 3, '0'),
    'Pharmacy ' || LPAD(CAST(X AS VARCHAR), 3, '0'), 1, '0', CAST(10000 + X AS VARCHAR),
    '0791' || LPAD(CAST(MOD(X * 7919, 1000000) AS VARCHAR), 6, '0'), 0, 0 FROM SYSTEM_RANGE(6, 40);
INSERT INTO account
SELECT 1, 1000 + X, 1, 2, CAST(10000 + X AS VARCHAR), 'عميل ' || LPAD(CAST(X AS VARCHAR), 3, '0'),
    'Customer ' || LPAD(CAST(X AS VARCHAR), 3, '0'), 1, '0', CAST(10000 + X AS VARCHAR),
    '0792' || LPAD(CAST(MOD(X * 7919, 1000000) AS VARCHAR), 6, '0'),
    CASE WHEN MOD(X, 7) = 0 THEN MOD(X * 31, 500) ELSE 0 END, CASE WHEN MOD(X, 11) = 0 THEN MOD(X * 17, 300) ELSE 0 END
FROM SYSTEM_RANGE(4, 260);
INSERT INTO account
SELECT 2, 1000 + X, 1, 2, CAST(10000 + X AS VARCHAR), 'مراجع ' || LPAD(CAST(X AS VARCHAR), 3, '0'),
    'Patient Account ' || LPAD(CAST(X AS VARCHAR), 3, '0'), 1, '0', CAST(10000 + X AS VARCHAR),
    '0773' || LPAD(CAST(MOD(X * 7919, 1000000) AS VARCHAR), 6, '0'), 0, 0 FROM SYSTEM_RANGE(2, 30);

CREATE TABLE trans_type (TypeId INT PRIMARY KEY, TypeName VARCHAR(50), TypeNameA VARCHAR(50));
INSERT INTO trans_type VALUES (1, 'Sales invoice', 'فاتورة مبيعات'), (2, 'Receipt voucher', 'سند قبض'),
 (3, 'Sales return', 'مردود مبيعات'), (4, 'Payment voucher', 'سند صرف'), (5, 'Purchase invoice', 'فاتورة مشتريات');

CREATE TABLE acc_trans (CompanyId INT, Id INT, AccountOrderNo INT, TransDate DATE, TypeId INT, No VARCHAR(20),
    Ref_No VARCHAR(20), Debit DECIMAL(18,3), Credit DECIMAL(18,3), PRIMARY KEY (CompanyId, Id));
-- company 0: the agent accounts 1001-1005 have a transaction every 3 days over the last 360 days
INSERT INTO acc_trans
SELECT 0, a.OrderNo * 1000 + r.X, a.OrderNo, DATEADD('DAY', -(360 - r.X * 3), CURRENT_DATE),
    CASE MOD(r.X, 4) WHEN 0 THEN 2 WHEN 3 THEN 3 ELSE 1 END,
    CAST(5000 + a.OrderNo * 1000 + r.X AS VARCHAR), 'R' || (a.OrderNo * 1000 + r.X),
    CASE WHEN MOD(r.X, 4) IN (1, 2) THEN 100 + MOD(r.X * 37 + a.OrderNo, 400) ELSE 0 END,
    CASE MOD(r.X, 4) WHEN 0 THEN 150 + MOD(r.X * 53 + a.OrderNo, 500) WHEN 3 THEN 20 + MOD(r.X * 11, 60) ELSE 0 END
FROM account a JOIN SYSTEM_RANGE(0, 120) r ON 1 = 1 WHERE a.CompanyId = 0 AND a.OrderNo BETWEEN 1001 AND 1005;
-- companies 1 and 2: two to four transactions per customer and supplier
INSERT INTO acc_trans
SELECT a.CompanyId, a.OrderNo * 10 + r.X, a.OrderNo, DATEADD('DAY', -MOD(a.OrderNo * 13 + r.X * 41, 200), CURRENT_DATE),
    CASE WHEN a.AccountType = 2 THEN CASE WHEN r.X = 1 THEN 4 ELSE 5 END ELSE CASE WHEN r.X = 1 THEN 2 ELSE 1 END END,
    CAST(a.OrderNo * 10 + r.X AS VARCHAR), '',
    CASE WHEN (a.AccountType = 1 AND r.X > 1) OR (a.AccountType = 2 AND r.X = 1) THEN 50 + MOD(a.OrderNo * 7 + r.X * 29, 700) ELSE 0 END,
    CASE WHEN (a.AccountType = 1 AND r.X = 1) OR (a.AccountType = 2 AND r.X > 1) THEN 40 + MOD(a.OrderNo * 3 + r.X * 17, 300) ELSE 0 END
FROM account a JOIN SYSTEM_RANGE(1, 4) r ON r.X <= 2 + MOD(a.OrderNo, 3)
WHERE a.CompanyId > 0 AND a.AccountType IN (1, 2) AND a.AccountLevel = 2;

CREATE TABLE item (CompanyId INT, ItemId INT, Code VARCHAR(20), ItemName VARCHAR(100), CostPrice DECIMAL(18,3),
    AvgCost DECIMAL(18,3), SalePrice DECIMAL(18,3), SalePrice2 DECIMAL(18,3), Tax DECIMAL(18,3), Sochet VARCHAR(10),
    OrderLevel DECIMAL(18,3), ItemActive VARCHAR(5), Notes VARCHAR(100), Supplier1 INT, Supplier2 INT,
    PRIMARY KEY (CompanyId, ItemId));
-- company 0: 270 items (codes A0001...), company 1: 60 (P0001...), company 2: 25 (Q0001...)
INSERT INTO item
SELECT c.CompanyId, r.X, c.Prefix || LPAD(CAST(r.X AS VARCHAR), 4, '0'),
    b.Name || CASE WHEN r.X > 20 THEN ' Pack ' || ((r.X - 1) / 20 + 1) ELSE '' END,
    1 + MOD(r.X * 37 + c.CompanyId, 200) / 10.0, ROUND((1 + MOD(r.X * 37 + c.CompanyId, 200) / 10.0) * 1.02, 3),
    ROUND((1 + MOD(r.X * 37 + c.CompanyId, 200) / 10.0) * 1.25, 2), ROUND((1 + MOD(r.X * 37 + c.CompanyId, 200) / 10.0) * 1.15, 2),
    CASE MOD(r.X, 3) WHEN 0 THEN 0 WHEN 1 THEN 4 ELSE 16 END, CASE WHEN MOD(r.X, 2) = 0 THEN '10' ELSE '20' END,
    5 + MOD(r.X, 3) * 5, '1', CASE WHEN MOD(r.X, 9) = 0 THEN 'Keep cool' ELSE '' END, 201 + MOD(r.X, c.Suppliers),
    201 + MOD(r.X + 1, c.Suppliers)
FROM (VALUES (0, 'A', 270, 3), (1, 'P', 60, 3), (2, 'Q', 25, 2)) AS c(CompanyId, Prefix, Cnt, Suppliers)
JOIN SYSTEM_RANGE(1, 270) r ON r.X <= c.Cnt JOIN base_name b ON b.N = MOD(r.X - 1, 20);

-- stock by batch: two batches per item and branch (company 0: three, in branch 0); items 12, 24, 36...
-- are nearly out of stock everywhere
CREATE TABLE stock (CompanyId INT, ItemId INT, BranchId INT, BatchNo VARCHAR(20), ExpDate DATE, Qty DECIMAL(18,3));
INSERT INTO stock
SELECT i.CompanyId, i.ItemId, br.BranchId, 'B' || i.ItemId || '-' || br.BranchId || k.X,
    DATEADD('DAY', -DAY(CURRENT_DATE) + 1, DATEADD('MONTH', 3 + MOD(i.ItemId + k.X * 5, 24), CURRENT_DATE)),
    CASE WHEN MOD(i.ItemId, 12) <> 0 THEN MOD(i.ItemId * 7 + br.BranchId * 11 + k.X * 5, 40)
        WHEN k.X = 1 THEN MOD(i.ItemId + br.BranchId, 2) ELSE 0 END
FROM item i JOIN (SELECT 0 AS CompanyId, 0 AS BranchId UNION ALL SELECT CustomerId, BranchId FROM branch) br
    ON br.CompanyId = i.CompanyId
JOIN SYSTEM_RANGE(1, 3) k ON k.X <= CASE WHEN i.CompanyId = 0 THEN 3 ELSE 2 END;

CREATE TABLE pay_mode (PayMode INT PRIMARY KEY, PayModeName VARCHAR(20), PayModeNameA VARCHAR(20));
INSERT INTO pay_mode VALUES (1, 'Cash', 'نقدي'), (2, 'Credit', 'آجل'), (3, 'Card', 'بطاقة');

-- TypeId: 1 purchases, 2 sales, 3 return purchases, 4 return sales
CREATE TABLE invoice (CompanyId INT, Id INT, TypeId INT, Serial INT, AccountOrderNo INT, BranchId INT,
    UserOrderNo INT, InvDate DATE, InvTime TIME, PayMode INT, PRIMARY KEY (CompanyId, Id));
-- company 0: 300 invoices, company 1: 600, company 2: 150; the first 15 of each are dated today
INSERT INTO invoice
SELECT c.CompanyId, r.X, CASE WHEN MOD(r.X, 10) < 2 THEN 1 WHEN MOD(r.X, 10) < 8 THEN 2 WHEN MOD(r.X, 10) = 8 THEN 3 ELSE 4 END,
    100000 * (c.CompanyId + 1) + r.X,
    CASE WHEN MOD(r.X, 10) IN (0, 1, 8) THEN 201 + MOD(r.X, c.Suppliers) ELSE 1001 + MOD(r.X * 13 + r.X / 10, c.Customers) END,
    CASE c.CompanyId WHEN 0 THEN 0 WHEN 1 THEN 1 + MOD(r.X, 3) ELSE 4 END, 2 + MOD(r.X, c.Users),
    CASE WHEN r.X <= 15 THEN CURRENT_DATE ELSE DATEADD('DAY', -MOD(r.X * 7, 300), CURRENT_DATE) END,
    DATEADD('MINUTE', MOD(r.X * 37, 720), TIME '08:00:00'), 1 + MOD(r.X * 7 + r.X / 3, 3)
FROM (VALUES (0, 300, 3, 40, 1), (1, 600, 3, 260, 4), (2, 150, 2, 30, 2)) AS c(CompanyId, Cnt, Suppliers, Customers, Users)
JOIN SYSTEM_RANGE(1, 600) r ON r.X <= c.Cnt;

CREATE TABLE invoice_line (CompanyId INT, InvoiceId INT, LineNo INT, ItemId INT, Qty DECIMAL(18,3), Bonus DECIMAL(18,3),
    Price DECIMAL(18,3), Discount DECIMAL(18,3), TaxPct DECIMAL(18,3), BatchNo VARCHAR(20), ExpDate DATE);
INSERT INTO invoice_line
SELECT i.CompanyId, i.Id, r.X, it.ItemId, 1 + MOD(i.Id + r.X, 5), CASE WHEN MOD(i.Id + r.X, 4) = 0 THEN 1 ELSE 0 END,
    CASE WHEN i.TypeId IN (1, 3) THEN it.CostPrice ELSE it.SalePrice END,
    CASE WHEN MOD(i.Id, 5) = 0 THEN ROUND((1 + MOD(i.Id + r.X, 5)) * CASE WHEN i.TypeId IN (1, 3) THEN it.CostPrice ELSE it.SalePrice END * 0.05, 3) ELSE 0 END,
    it.Tax, 'B' || it.ItemId || '-' || i.BranchId || '1', DATEADD('MONTH', 12 + MOD(it.ItemId, 12), CURRENT_DATE)
FROM invoice i JOIN SYSTEM_RANGE(1, 3) r ON r.X <= 1 + MOD(i.Id, 3)
JOIN item it ON it.CompanyId = i.CompanyId
    AND it.ItemId = 1 + MOD(i.Id * 7 + r.X * 13, CASE i.CompanyId WHEN 0 THEN 270 WHEN 1 THEN 60 ELSE 25 END);

-- invoice totals from the lines: Total, Discount, Tax, Net (= Total - Discount), NetTotal (= Net + Tax), Cost
CREATE VIEW inv AS
SELECT i.*, s.Total, s.Discount, s.Tax, s.Total - s.Discount AS Net, s.Total - s.Discount + s.Tax AS NetTotal, s.Cost
FROM invoice i JOIN (
    SELECT l.CompanyId, l.InvoiceId, CAST(SUM(l.Qty * l.Price) AS DECIMAL(18,3)) AS Total,
        CAST(SUM(l.Discount) AS DECIMAL(18,3)) AS Discount,
        CAST(SUM((l.Qty * l.Price - l.Discount) * l.TaxPct / 100) AS DECIMAL(18,3)) AS Tax,
        CAST(SUM(l.Qty * it.CostPrice) AS DECIMAL(18,3)) AS Cost
    FROM invoice_line l JOIN item it ON it.CompanyId = l.CompanyId AND it.ItemId = l.ItemId
    GROUP BY l.CompanyId, l.InvoiceId) s ON s.CompanyId = i.CompanyId AND s.InvoiceId = i.Id;

CREATE TABLE bank (BankId INT PRIMARY KEY, BankName VARCHAR(50), BankNameA VARCHAR(50));
INSERT INTO bank VALUES (1, 'Arab Bank', 'البنك العربي'), (2, 'Housing Bank', 'بنك الإسكان'),
 (3, 'Cairo Amman Bank', 'بنك القاهرة عمان'), (4, 'Islamic Bank', 'البنك الإسلامي');

-- StateId: 0 pending, 1 collected, 2 returned
CREATE TABLE cheque_state (StateId INT PRIMARY KEY, StateName VARCHAR(30), StateNameA VARCHAR(30));
INSERT INTO cheque_state VALUES (0, 'Pending', 'برسم التحصيل'), (1, 'Collected', 'محصل'), (2, 'Returned', 'مرتجع');

-- TypeId: 1 received, 2 paid; company 1: 80 cheques, company 2: 20; due dates from 60 days ago to 300 ahead
CREATE TABLE cheque (CompanyId INT, Id INT, TypeId INT, ChequeNo VARCHAR(20), AccountOrderNo INT, BankId INT,
    DueDate DATE, Amount DECIMAL(18,3), StateId INT, PRIMARY KEY (CompanyId, Id));
INSERT INTO cheque
SELECT c.CompanyId, r.X, 1 + MOD(r.X, 2), CAST(550000 + c.CompanyId * 10000 + r.X * 7 AS VARCHAR),
    CASE WHEN MOD(r.X, 2) = 0 THEN 1001 + MOD(r.X * 17, c.Customers) ELSE 201 + MOD(r.X / 2, 2) END, 1 + MOD(r.X, 4),
    DATEADD('DAY', -60 + MOD(r.X * 11, 360), CURRENT_DATE), 100 + MOD(r.X * 137 + c.CompanyId * 50, 2000),
    CASE WHEN -60 + MOD(r.X * 11, 360) >= 0 THEN 0 WHEN MOD(r.X, 5) = 0 THEN 2 ELSE 1 END
FROM (VALUES (1, 80, 260), (2, 20, 30)) AS c(CompanyId, Cnt, Customers)
JOIN SYSTEM_RANGE(1, 80) r ON r.X <= c.Cnt;

-- cash movements of the last 60 days (day 0 = today). Kind: INIT opening cash, REC receipt, PAY payment,
-- EXP expense, IN cash in, OUT cash out, DISPOSE disposed stock
CREATE TABLE cash_move (CompanyId INT, Id INT, MoveDate DATE, Kind VARCHAR(10), PayMode INT, UserOrderNo INT,
    BranchId INT, Amount DECIMAL(18,3));
INSERT INTO cash_move
SELECT c.CompanyId, d.X * 10 + k.N, DATEADD('DAY', -d.X, CURRENT_DATE), k.Kind,
    CASE WHEN k.Kind IN ('REC', 'PAY') THEN 1 + MOD(d.X + k.N, 3) ELSE 1 END, 2 + MOD(d.X, c.Users),
    CASE c.CompanyId WHEN 1 THEN 1 + MOD(d.X + k.N, 3) ELSE 4 END,
    (k.Base + MOD(d.X * 37 + k.N * 11, 100)) * c.Factor
FROM (VALUES (1, 4, 1), (2, 2, 0.3)) AS c(CompanyId, Users, Factor)
JOIN SYSTEM_RANGE(0, 59) d ON 1 = 1
JOIN (VALUES (1, 'INIT', 200, 1), (2, 'REC', 300, 1), (3, 'PAY', 250, 2), (4, 'EXP', 80, 3), (5, 'IN', 50, 5),
    (6, 'OUT', 40, 4), (7, 'DISPOSE', 30, 10)) AS k(N, Kind, Base, Every) ON MOD(d.X, k.Every) = 0;
