// The app's backend stand-in: the cloud functions the app calls (service/ParseApi.java) and the
// instant-deposit redirect. Errors are Parse errors whose message the app shows.
const PAGE_SIZE = 20;
const master = { useMasterKey: true };

function fail(message) {
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, message);
}

function required(request, name) {
  const value = request.params[name];
  if (value === undefined || value === null || value === '') fail(`Missing ${name}`);
  return String(value);
}

async function findUserByPhone(phoneNumber) {
  return new Parse.Query('UserTable2').equalTo('username', phoneNumber).first(master);
}

Parse.Cloud.define('loginUser', async (request) => {
  const phoneNumber = required(request, 'phoneNumber');
  const password = required(request, 'password');
  const user = await findUserByPhone(phoneNumber);
  if (!user || user.get('password') !== password) fail('Invalid phone number or password');
  if (user.get('suspend')) fail('Your account is suspended');
  return user.id;
});

Parse.Cloud.define('registerUser', async (request) => {
  const phoneNumber = required(request, 'phoneNumber');
  if (await findUserByPhone(phoneNumber)) fail('This phone number is already registered');
  const support = await new Parse.Query('Support').equalTo('active', true).first(master);
  const games = await new Parse.Query('Games').equalTo('active', true).find(master);
  const user = new Parse.Object('UserTable2');
  user.set({
    username: phoneNumber,
    phoneNumber,
    password: String(Math.floor(100000 + Math.random() * 900000)),
    // Support activates the account.
    suspend: true,
    support,
    games: games.map((game) => game.id),
  });
  await user.save(null, master);
  return 'registered';
});

Parse.Cloud.define('forgotPassword', async (request) => {
  const phoneNumber = required(request, 'phoneNumber');
  const user = await findUserByPhone(phoneNumber);
  if (!user) fail('This phone number is not registered');
  const forgot = new Parse.Object('ForgotPassword');
  forgot.set({ phoneNumber, user, handled: false });
  await forgot.save(null, master);
  return 'requested';
});

async function checkPending(className, request, message) {
  const userId = required(request, 'userId');
  const pending = await new Parse.Query(className).equalTo('userId', userId).notEqualTo('completed', true).first(master);
  if (pending) fail(message);
  return 'ok';
}

Parse.Cloud.define('checkDeposit', (request) =>
  checkPending('DepositTransaction', request, 'You have a pending deposit'));

Parse.Cloud.define('checkWithdrawal', (request) =>
  checkPending('WithdrawTransaction', request, 'You have a pending withdrawal'));

function formatDate(date) {
  return date.toISOString().slice(0, 16).replace('T', ' ');
}

Parse.Cloud.define('getTransactions', async (request) => {
  const userId = required(request, 'userId');
  const page = Math.max(1, parseInt(request.params.page, 10) || 1);
  const newest = (className) => new Parse.Query(className).equalTo('userId', userId)
    .descending('createdAt').limit(page * PAGE_SIZE).find(master);
  const [deposits, withdrawals, games] = await Promise.all([
    newest('DepositTransaction'), newest('WithdrawTransaction'), new Parse.Query('Games').find(master)]);
  const icons = new Map(games.map((game) => [game.get('gameName'), game.get('iconUrl') || '']));
  const rows = [...deposits.map((row) => ['Deposit', row]), ...withdrawals.map((row) => ['Withdraw', row])]
    .sort((a, b) => b[1].createdAt - a[1].createdAt)
    .slice((page - 1) * PAGE_SIZE, page * PAGE_SIZE)
    .map(([type, row]) => ({
      type,
      icon_url: icons.get(row.get('gameName')) || '',
      game_username: row.get('gameUserName') || '',
      amount: String(row.get('amount')),
      status: row.get('completed') ? 'Completed' : 'Pending',
      date: formatDate(row.createdAt),
      remark: row.get('remark') || '',
    }));
  return JSON.stringify(rows);
});

Parse.Cloud.define('getWithdrawAccountList', async (request) => {
  const userId = required(request, 'userId');
  const user = await new Parse.Query('UserTable2').get(userId, master).catch(() => fail('Invalid user'));
  const config = await Parse.Config.get({ useMasterKey: true });
  const banks = new Map((config.get('withdrawBankData') || []).map((bank) => [bank.value, bank.name]));
  const accounts = [];
  const seen = new Set();
  const add = (bankCode, accountName, accountNo, selected) => {
    const key = `${bankCode}|${accountNo}`;
    if (!bankCode || !accountNo || seen.has(key)) return;
    seen.add(key);
    accounts.push({
      name: `${banks.get(bankCode) || bankCode} ${accountNo}`,
      bank_code: bankCode,
      account_name: accountName || '',
      account_no: accountNo,
      selected,
    });
  };
  add(user.get('accountBank'), user.get('accountName'), user.get('accountNo'), true);
  const withdrawals = await new Parse.Query('WithdrawTransaction').equalTo('userId', userId)
    .descending('createdAt').limit(100).find(master);
  withdrawals.forEach((row) => add(row.get('bankName'), row.get('bankAccountName'), row.get('bankAccountNo'), false));
  accounts.push({ name: 'Add a new account', bank_code: 'ADD', account_name: '', account_no: '', selected: false });
  return JSON.stringify(accounts);
});

// An instant deposit is paid on the payment provider's page: its address is the redirectUrl the
// app opens after saving the deposit.
Parse.Cloud.afterSave('DepositTransaction', async (request) => {
  const deposit = request.object;
  if (deposit.get('depositType') !== 'INSTANT' || deposit.get('redirectUrl')) return;
  deposit.set('redirectUrl', `${process.env.APP_BASE_URL}/pay/${deposit.id}`);
  await deposit.save(null, master);
});
