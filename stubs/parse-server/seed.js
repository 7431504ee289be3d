// The app's backend stand-in: its Parse config and a small seed (one support, banks, games,
// deposit types and one active user), written again on every start so a start always leaves the
// same data. The seed user's movie access has expired: no seed grants it.
const master = { useMasterKey: true };

async function upsert(className, match, attrs) {
  const query = new Parse.Query(className);
  Object.entries(match).forEach(([key, value]) => query.equalTo(key, value));
  const object = (await query.first(master)) || new Parse.Object(className);
  object.set({ ...match, ...attrs });
  return object.save(null, master);
}

function config(base) {
  const app = 'Weltatra'; // R.string.app
  return {
    announcement: 'Welcome! Deposits are processed within 15 minutes.',
    splashAnnouncement: 'Welcome to Weltatra',
    registerAnnouncement: 'Register with your phone number; support activates your account.',
    announcementImageUrl: `${base}/media/announcement.png`,
    helpUrl: `${base}/media/support.html`,
    [`maintenance${app}`]: false,
    [`version${app}`]: 54,
    [`forceUpdate${app}`]: false,
    [`updateUrl${app}`]: `${base}/media/update.html`,
    [`registerSupportNumber${app}`]: '+60 12-345 6789',
    maintenanceMessage: 'The app is under maintenance. Please come back later.',
    maintenanceWithdrawalMessage: 'Withdrawals are under maintenance.',
    maintenanceMovieMessage: 'Movies are under maintenance.',
    maintenanceMovie: false,
    movieUrl: `${base}/media/movies.json`,
    movieVIPUrl: `${base}/media/movies-vip.json`,
    maintenanceWithdrawal: false,
    withdrawBankData: [
      { name: 'Maybank', value: 'MBB' },
      { name: 'CIMB Bank', value: 'CIMB' },
      { name: 'Public Bank', value: 'PBB' },
    ],
    depositLimit: 20,
    depositInstantLimit: 10,
    withdrawLimit: 50,
    liveGameImage: '',
    slotGameImage: '',
    desktopGameImage: '',
  };
}

async function seed(base) {
  const response = await fetch(`${base}/parse/config`, {
    method: 'PUT',
    headers: {
      'X-Parse-Application-Id': Parse.applicationId,
      'X-Parse-Master-Key': Parse.masterKey,
      'Content-Type': 'application/json',
    },
    body: JSON.stringify({ params: config(base) }),
  });
  if (!response.ok) throw new Error(`config: ${response.status} ${await response.text()}`);

  const support = await upsert('Support', { supportText: 'Weltatra Support' }, {
    supportUrl: `${base}/media/support.html`, active: true,
  });
  const bank = (bankValue, attrs) => upsert('Bank', { bankValue }, {
    supportId: support.id, active: true, iconUrl: '', maintenance: false, isTopUp: false, isInstant: false, ...attrs,
  });
  await bank('MBB', { bankName: 'Maybank', accountName: 'Weltatra Trading', accountNo: '5140 1234 5678', isTopUp: true });
  await bank('FPX', { bankName: 'FPX Online Banking', isInstant: true });
  await bank('CIMB', {
    bankName: 'CIMB Bank', accountName: 'Weltatra Trading', accountNo: '8001 2345 67', isTopUp: true,
    maintenance: true, maintenanceMessage: 'CIMB Bank is under maintenance',
  });

  const game = (gameName, attrs) => upsert('Games', { gameName }, {
    active: true, maintenance: false, gamesUser: false, iconUrl: '', loginPrefix: '', loginSuffix: '', passPrefix: '', ...attrs,
  });
  const slots = await game('Lucky Slots', {
    sort: 4, gamesUser: true,
    slotUrl: `${base}/media/download.html?game=slot`, slotPkg: 'com.example.luckyslots', slotAutoLogin: 'luckyslots://login',
    desktopUrl: `${base}/media/desktop.html`,
  });
  const live = await game('Royal Live', {
    sort: 3, loginPrefix: 'rl', loginSuffix: 'x', passPrefix: 'Rl',
    liveUrl: `${base}/media/download.html?game=live`, livePkg: 'com.example.royallive',
  });
  const online = await game('Play Online', { sort: 2, playUrl: `${base}/media/play.html`, loginPrefix: 'po' });
  const closed = await game('Old Casino', { sort: 1, maintenance: true, maintenanceMessage: 'Old Casino is closed for upgrades' });

  const type = (value, attrs) => upsert('DepositType', { value }, {
    active: true, maintenance: false, isSoftPin: false, iconUrl: '', sampleUrl: '', ...attrs,
  });
  await type('TOPUP', { name: 'Bank Transfer', sort: 3 });
  await type('INSTANT', { name: 'Instant Transfer', sort: 2 });
  await type('SOFTPIN', { name: 'Reload PIN', sort: 1, isSoftPin: true, minLength: 10, maxLength: 16 });
  await type('CARD', { name: 'Card Payment', sort: 5, maintenance: true, maintenanceMessage: 'Card payments are under maintenance' });

  const user = await upsert('UserTable2', { username: '0123456789' }, {
    phoneNumber: '0123456789', password: '123456', suspend: false, support,
    games: [slots.id, live.id, online.id, closed.id],
    accountBank: 'MBB', accountName: 'Ali Bin Abu', accountNo: '1122334455',
    isMovieVip: false, movieExpired: new Date('2024-01-01T00:00:00Z'),
  });
  await upsert('GamesUser', { userObjectId: user.id, game: slots }, { username: 'ls0123456789', password: 'Ls-4821' });
}

module.exports = { seed };
